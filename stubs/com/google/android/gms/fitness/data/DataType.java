package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

/** Stand-in for Google Fit's data types (not served): a name and the fields of its points. */
public final class DataType {
	public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", Field.FIELD_BPM);
	public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);
	/**
	 * Only the average is a field here; Google Fit's summary also carries maximum and minimum.
	 */
	public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("com.google.heart_rate.summary", Field.FIELD_AVERAGE);
	public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", Field.FIELD_WEIGHT);
	public static final DataType TYPE_CYCLING_WHEEL_RPM = new DataType("com.google.cycling.wheel_revolution.rpm", Field.FIELD_RPM);
	public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("com.google.step_count.cumulative", Field.FIELD_STEPS);
	public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
	/**
	 * Google Fit's activity segment carries only the activity field, not duration or repetitions.
	 */
	public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", Field.FIELD_ACTIVITY, Field.FIELD_DURATION, Field.FIELD_REPETITIONS);

	private final String name;
	private final List<Field> fields;

	private DataType(String name, Field... fields) {
		this.name = name;
		this.fields = Arrays.asList(fields);
	}

	public String getName() {
		return name;
	}

	public List<Field> getFields() {
		return fields;
	}
}
