/*
 * A process-wide singleton whose startIfNotRunning opens the test-result database once, on a new
 * thread, so the caller is not blocked by the open.
 */
package com.tellalio.instantheartrate.util;

import android.content.Context;

import com.tellalio.instantheartrate.storage.TestResultDatabaseHelper;

/**
 * Readies the measurement storage once a measurement gives readings: opens the history database
 * on a background thread, once.
 */
public class DataStorage {
	private static DataStorage instance;
	private final Context context;
	private boolean running;

	private DataStorage(Context context) {
		this.context = context;
	}

	public static synchronized DataStorage get(Context context) {
		if (instance == null) {
			instance = new DataStorage(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void startIfNotRunning() {
		if (running) {
			return;
		}
		// running is never set back to false, so the thread starts at most once per process.
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The helper is created only if no one has done so yet. getDatabase then does the
				// actual open on this background thread.
				if (TestResultDatabaseHelper.getInstance() == null) {
					TestResultDatabaseHelper.initInstance(context);
				}
				TestResultDatabaseHelper.getDatabase();
			}
		}).start();
	}
}
