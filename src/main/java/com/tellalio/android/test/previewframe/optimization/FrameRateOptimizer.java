package com.tellalio.android.test.previewframe.optimization;

import java.util.ArrayDeque;

/**
 * Measures the frame rate over the last second of frame timestamps (ms). Optimization is enabled
 * once a full second has been seen and the frame intervals are steady (within 20% of their mean).
 */
public class FrameRateOptimizer {
	private static final int WINDOW_MS = 1000;
	private final ArrayDeque<Long> times = new ArrayDeque<Long>();
	private boolean fullWindow;

	public void reset() {
		times.clear();
		fullWindow = false;
	}

	public void addTimestamp(long timestamp) {
		times.addLast(timestamp);
		while (timestamp - times.peekFirst() > WINDOW_MS) {
			times.removeFirst();
			fullWindow = true;
		}
	}

	/** Frames per second over the last second, 0 before two frames. */
	public int getFrameRate() {
		if (times.size() < 2 || times.peekLast().equals(times.peekFirst())) {
			return 0;
		}
		return (int) Math.round((times.size() - 1) * 1000.0 / (times.peekLast() - times.peekFirst()));
	}

	public boolean optimizationEnabled() {
		if (!fullWindow || times.size() < 3) {
			return false;
		}
		double mean = (times.peekLast() - times.peekFirst()) / (double) (times.size() - 1);
		Long previous = null;
		for (Long t : times) {
			if (previous != null && Math.abs(t - previous - mean) > 0.2 * mean) {
				return false;
			}
			previous = t;
		}
		return true;
	}
}
