package com.eldarix.ae.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eldarix.ae.models.AppData;

import java.io.File;

/**
 * The images the app keeps under an id, as files of that name in its files directory.
 */
public class ImagesUploadManager {

	private static ImagesUploadManager instance;

	public static synchronized ImagesUploadManager getInstance() {
		if (instance == null) {
			instance = new ImagesUploadManager();
		}
		return instance;
	}

	/**
	 * Null when no image is kept under the id.
	 */
	public Bitmap findImageFromImageId(String id) {
		File file = new File(AppData.getContext().getFilesDir(), id);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}
}
