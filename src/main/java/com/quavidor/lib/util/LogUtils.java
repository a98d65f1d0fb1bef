/*
 * Thin wrappers over android.util.Log; the forms without a tag argument log under the default tag.
 */
package com.quavidor.lib.util;

import android.util.Log;

/**
 * The app's log: android.util.Log under a tag.
 */
public class LogUtils {
	private static final String TAG = "quavidor";

	public static void d(String tag, String msg) {
		// String.valueOf passes the text null instead of a null message.
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		// Logs the message together with the throwable's stack trace.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
