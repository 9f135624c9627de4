package com.google.android.gms.fitness.data;

/** Stand-in for Google Fit's data types (not served). */
public final class DataType {
	public static final DataType TYPE_HEART_RATE_BPM = new DataType();
}
