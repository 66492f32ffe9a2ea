/*
 * Writes debugging details to the log: the font files bundled in the assets and the SHA-1
 * fingerprint of each signing certificate. Any failure is logged and swallowed.
 */
package com.eldarix.ae.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.eldarix.ae.models.AppData;

import java.security.MessageDigest;

public class DebugHelper {

	private static final String TAG = "ae.debug";

	/**
	 * Logs each file in the assets' "fonts" folder.
	 */
	public static void logFonts() {
		try {
			for (String font : AppData.getContext().getAssets().list("fonts")) {
				Logger.d(TAG, "font: " + font);
			}
		} catch (Exception e) {
			Logger.e(TAG, "listing fonts failed", e);
		}
	}

	/**
	 * Logs the SHA-1 of each certificate the app is signed with.
	 */
	public static void logCertificate(Context context) {
		try {
			// GET_SIGNATURES fills info.signatures with the package's signing certificates.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())) {
					// Each digest byte becomes two uppercase hex digits; the mask keeps negative
					// bytes positive, so -1 prints "FF".
					hex.append(String.format("%02X", b & 0xff));
				}
				Logger.d(TAG, "certificate SHA-1: " + hex);
			}
		} catch (Exception e) {
			Logger.e(TAG, "reading the signing certificate failed", e);
		}
	}
}
