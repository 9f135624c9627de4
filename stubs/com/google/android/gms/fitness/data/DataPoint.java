package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/** Stand-in for a Google Fit data point (not served). */
public final class DataPoint {
	public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
		return this;
	}

	public DataPoint setFloatValues(float... values) {
		return this;
	}
}
