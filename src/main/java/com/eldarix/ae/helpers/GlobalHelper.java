package com.eldarix.ae.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.eldarix.ae.models.AppData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for the server's string values, sizes, images and dialogs.
 */
public class GlobalHelper {

	/**
	 * "1" and "true" are true; anything else, null included, is false.
	 */
	public static boolean getBoolean(String value) {
		return "1".equals(value) || "true".equals(value);
	}

	public static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static float toFloat(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static String getStringOrEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * A dp number as device pixels, rounded; 0 for null, empty or unparsable values.
	 */
	public static int toPixels(String dp) {
		return Math.round(toFloat(dp) * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int dipToDevicePixels(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * x and y are in the coordinates of the view's parent.
	 */
	public static boolean isInViewInBounds(View v, int x, int y) {
		Rect rect = new Rect();
		v.getHitRect(rect);
		return rect.contains(x, y);
	}

	public static boolean isHttpAddress(String address) {
		return address != null && (address.startsWith("http://") || address.startsWith("https://"));
	}

	/**
	 * The local file a downloaded URL is kept in: "url_" + the hex SHA-1 of the URL, in the app's
	 * files directory.
	 */
	public static String fileNameForUrl(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
			StringBuilder name = new StringBuilder("url_");
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(AppData.getContext().getFilesDir(), name.toString()).getAbsolutePath();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes an existing absolute file, else the asset at path. Scaled to width x height when both
	 * are positive. The filter is not applied. Null when the image is absent or undecodable.
	 */
	public static Bitmap createBitmapForAsset(String path, String filter, boolean unused, int width, int height) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = null;
		File file = new File(path);
		if (file.isAbsolute() && file.exists()) {
			bitmap = BitmapFactory.decodeFile(path);
		} else {
			try (InputStream in = AppData.getContext().getAssets().open(path)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				Logger.d("ae.images", "no image at " + path);
			}
		}
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/**
	 * An http path reads the file it was downloaded to. The view is left as it is when no image is
	 * found.
	 */
	public static void getImageFromPathForView(String path, ImageView v) {
		if (isHttpAddress(path)) {
			path = fileNameForUrl(path);
		}
		Bitmap bitmap = createBitmapForAsset(path, null, false, 0, 0);
		if (bitmap != null) {
			v.setImageBitmap(bitmap);
		}
	}

	/**
	 * "yyyy-MM-dd"; null when null or not such a date.
	 */
	public static Date toDate(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			format.setLenient(false);
			return format.parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows the exception's message; dismissing the dialog finishes the activity.
	 */
	public static void showErrorAndCloseTheApp(final Activity activity, final Exception e) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("Error")
						.setMessage(e.getMessage())
						.setPositiveButton(android.R.string.ok, null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								activity.finish();
							}
						})
						.show();
			}
		});
	}
}
