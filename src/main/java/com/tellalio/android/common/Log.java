package com.tellalio.android.common;

/**
 * Logger of the common library: writes to android.util.Log under a default tag or the given one.
 */
public class Log {
	private static final String TAG = "Tellalio";

	public static void i(String msg) { android.util.Log.i(TAG, msg); }
	public static void i(String tag, String msg) { android.util.Log.i(tag, msg); }
	public static void e(String msg) { android.util.Log.e(TAG, msg); }
	public static void e(String tag, String msg) { android.util.Log.e(tag, msg); }
}
