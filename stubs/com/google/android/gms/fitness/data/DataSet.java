package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a Google Fit data set (not served). */
public final class DataSet {
	private final List<DataPoint> points = new ArrayList<DataPoint>();

	public static DataSet create(DataSource source) {
		return new DataSet();
	}

	public DataPoint createDataPoint() {
		return new DataPoint();
	}

	public void add(DataPoint point) {
		points.add(point);
	}
}
