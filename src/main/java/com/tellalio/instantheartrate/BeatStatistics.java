/*
 * Counts beats and timed segments in memory for the current session. save adds them to running
 * totals in a private preferences file and zeroes the session counters. publish uploads the totals
 * only while the "unpublished" flag is set. Every method is synchronized on the single instance,
 * so ticks from measuring threads and saves from the UI do not interleave.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.instantheartrate.accelerometer.Uploader;

import org.json.JSONObject;

/**
 * Counts the beats and the measuring segments, keeps the totals in the preferences and uploads
 * them to the device statistics when there is something new.
 */
public class BeatStatistics {
	private static BeatStatistics instance;
	private final SharedPreferences preferences;
	private int beats;
	private int segments;
	/**
	 * -1 means no segment is open. endSegment then does nothing.
	 */
	private long segmentStart = -1;
	private long measuredMs;

	private BeatStatistics(Context context) {
		preferences = context.getSharedPreferences("BeatStatistics", Context.MODE_PRIVATE);
	}

	public static synchronized BeatStatistics getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton does not hold on to the calling
			// activity.
			instance = new BeatStatistics(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void tick(long time) {
		beats++;
	}

	public synchronized void startSegment() {
		segmentStart = System.currentTimeMillis();
	}

	public synchronized void endSegment() {
		if (segmentStart >= 0) {
			segments++;
			// Calling startSegment twice restarts the timing. Only the time since the last start
			// is counted.
			measuredMs += System.currentTimeMillis() - segmentStart;
			segmentStart = -1;
		}
	}

	public synchronized void save(Context context) {
		// Session counts are added to the stored ones. For example, 100 stored beats plus 20 new
		// ones are saved as 120. The flag is turned on only when a segment ended, and it stays on
		// until publish succeeds.
		preferences.edit().putInt("beats", preferences.getInt("beats", 0) + beats)
				.putInt("segments", preferences.getInt("segments", 0) + segments)
				.putLong("measuredMs", preferences.getLong("measuredMs", 0) + measuredMs)
				.putBoolean("unpublished", preferences.getBoolean("unpublished", false) || segments > 0).commit();
		// Zeroing after the commit keeps a later save from adding the same beats twice.
		beats = 0;
		segments = 0;
		measuredMs = 0;
	}

	public synchronized void publish(Context context) {
		// Nothing is uploaded while no new segment has been saved since the last upload.
		if (!preferences.getBoolean("unpublished", false)) {
			return;
		}
		try {
			JSONObject json = new JSONObject().put("beats", preferences.getInt("beats", 0))
					.put("segments", preferences.getInt("segments", 0)).put("measured_ms", preferences.getLong("measuredMs", 0));
			new Uploader().publish(json.toString(), "beat_statistics");
			// The flag is cleared only after publish returns without an exception. A failed upload
			// is tried again on the next call.
			preferences.edit().putBoolean("unpublished", false).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
