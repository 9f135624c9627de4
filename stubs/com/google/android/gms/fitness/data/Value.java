package com.google.android.gms.fitness.data;

/** Stand-in for a Google Fit value (not served). */
public final class Value {
	private final float value;

	Value(float value) {
		this.value = value;
	}

	public float asFloat() {
		return value;
	}

	public int asInt() {
		return (int) value;
	}
}
