package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Stand-in for a Google Fit data point (not served): a time span and field values. */
public final class DataPoint {
	private final DataSource dataSource;
	private final Map<Field, Value> values = new HashMap<>();
	private long startMillis;
	private long endMillis;

	DataPoint(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public static Builder builder(DataSource dataSource) {
		return new Builder(dataSource);
	}

	public DataType getDataType() {
		return dataSource.getDataType();
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public long getStartTime(TimeUnit unit) {
		return unit.convert(startMillis, TimeUnit.MILLISECONDS);
	}

	public long getEndTime(TimeUnit unit) {
		return unit.convert(endMillis, TimeUnit.MILLISECONDS);
	}

	/** Throws for a field the point does not carry. */
	public Value getValue(Field field) {
		Value value = values.get(field);
		if (value == null) {
			throw new IllegalArgumentException("No value for field " + field.getName());
		}
		return value;
	}

	public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
		startMillis = unit.toMillis(start);
		endMillis = unit.toMillis(end);
		return this;
	}

	/** Values in the order of the data type's fields. */
	public DataPoint setFloatValues(float... floats) {
		for (int i = 0; i < floats.length; i++) {
			values.put(getDataType().getFields().get(i), new Value(floats[i]));
		}
		return this;
	}

	void setField(Field field, float value) {
		values.put(field, new Value(value));
	}

	public static final class Builder {
		private final DataPoint point;

		private Builder(DataSource dataSource) {
			point = new DataPoint(dataSource);
		}

		public Builder setField(Field field, float value) {
			point.setField(field, value);
			return this;
		}

		public Builder setActivityField(Field field, String activity) {
			// The activity is stored as its string's hash code, unlike Google Fit, which stores
			// the activity's defined integer code, so values read back match no activity constant.
			point.setField(field, activity.hashCode());
			return this;
		}

		public Builder setTimestamp(long timestamp, TimeUnit unit) {
			point.setTimeInterval(timestamp, timestamp, unit);
			return this;
		}

		public Builder setTimeInterval(long start, long end, TimeUnit unit) {
			point.setTimeInterval(start, end, unit);
			return this;
		}

		public DataPoint build() {
			return point;
		}
	}
}
