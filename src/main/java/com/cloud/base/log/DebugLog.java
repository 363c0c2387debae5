/*
 * Writes errors, debug and info lines to the Android log under one tag, and prints a null message
 * as "null".
 */
package com.cloud.base.log;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "reader";

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
