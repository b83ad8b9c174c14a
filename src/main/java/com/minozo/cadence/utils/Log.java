package com.minozo.cadence.utils;

/**
 * Logging under one tag, so callers pass only the message.
 */
public class Log {
	/**
	 * Filter logcat by this tag to see every message the app logs.
	 */
	private static final String TAG = "Cadence";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
