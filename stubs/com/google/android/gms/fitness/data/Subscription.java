package com.google.android.gms.fitness.data;

/** Stand-in for a Google Fit recording subscription (not served). */
public final class Subscription {
	private final DataType dataType;

	public Subscription(DataType dataType) {
		this.dataType = dataType;
	}

	public DataType getDataType() {
		return dataType;
	}
}
