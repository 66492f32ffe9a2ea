/*
 * Stand-in for the Crashlytics crash-report library (com.crashlytics.android), which no registry
 * used here serves. log() writes the message to android.util.Log instead of a crash report.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
	}
}
