/*
 * Each method passes its arguments unchanged to the android.util.Log method of the same level; the
 * second e overload also passes the throwable, so its stack trace is logged.
 */
package com.eldarix.ae.helpers;

import android.util.Log;

/**
 * The app's log calls, onto android.util.Log.
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
