package com.google.android.gms.fitness.data;

/** Stand-in for a Google Fit field (not served). */
public final class Field {
	public static final Field FIELD_BPM = new Field("bpm");
	public static final Field FIELD_WEIGHT = new Field("weight");
	public static final Field FIELD_CALORIES = new Field("calories");
	public static final Field FIELD_STEPS = new Field("steps");
	public static final Field FIELD_DURATION = new Field("duration");
	public static final Field FIELD_ACTIVITY = new Field("activity");
	public static final Field FIELD_REPETITIONS = new Field("repetitions");
	public static final Field FIELD_RPM = new Field("rpm");
	public static final Field FIELD_AVERAGE = new Field("average");

	/**
	 * Only a name here; Google Fit's fields also carry a value format.
	 */
	private final String name;

	private Field(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
