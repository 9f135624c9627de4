package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for a Google Fit data set (not served): points of one data source. */
public final class DataSet {
	private final DataSource dataSource;
	private final List<DataPoint> points = new ArrayList<DataPoint>();

	private DataSet(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public static DataSet create(DataSource source) {
		return new DataSet(source);
	}

	public static Builder builder(DataSource source) {
		return new Builder(source);
	}

	public DataPoint createDataPoint() {
		return new DataPoint(dataSource);
	}

	public void add(DataPoint point) {
		// Any point is accepted, unlike Google Fit, which throws when the point's data source
		// differs from the set's.
		points.add(point);
	}

	public DataType getDataType() {
		return dataSource.getDataType();
	}

	public List<DataPoint> getDataPoints() {
		return Collections.unmodifiableList(points);
	}

	public static final class Builder {
		private final DataSet dataSet;

		private Builder(DataSource source) {
			dataSet = new DataSet(source);
		}

		public Builder add(DataPoint point) {
			dataSet.add(point);
			return this;
		}

		public DataSet build() {
			return dataSet;
		}
	}
}
