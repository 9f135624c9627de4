package com.tellalio.instantheartrate.util;

/**
 * Logger of the measuring app: writes to android.util.Log under a default tag or the given one.
 * The forms with arguments format the message with String.format.
 */
public class Log {
	private static final String TAG = "InstantHeartRate";

	public static void d(String msg) { android.util.Log.d(TAG, msg); }
	public static void i(String msg) { android.util.Log.i(TAG, msg); }
	public static void e(String msg) { android.util.Log.e(TAG, msg); }

	public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
	public static void i(String tag, String msg) { android.util.Log.i(tag, msg); }
	public static void e(String tag, String msg) { android.util.Log.e(tag, msg); }

	public static void d(String tag, String format, Object... args) { android.util.Log.d(tag, String.format(format, args)); }
	public static void i(String tag, String format, Object... args) { android.util.Log.i(tag, String.format(format, args)); }
}
