package com.tellalio.android.common.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs the events of a measuring session with the time since the first one.
 */
public class SessionEventLogger {
	private static SessionEventLogger instance;
	private final long start = System.currentTimeMillis();

	public static synchronized SessionEventLogger get(Context context) {
		if (instance == null) {
			instance = new SessionEventLogger();
		}
		return instance;
	}

	public void event(String name) {
		Log.i("SessionEvent", (System.currentTimeMillis() - start) + " ms: " + name);
	}
}
