package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Part of the Google Fit stand-in: the history and the recording subscriptions, kept in memory. */
final class FitStore {
	/**
	 * The history lives only in memory, so it ends with the process, unlike Google Fit's stored
	 * history.
	 */
	static final List<DataPoint> POINTS = new ArrayList<>();
	static final Set<DataType> SUBSCRIPTIONS = new LinkedHashSet<>();

	private FitStore() {
	}

	static synchronized void insert(DataSet dataSet) {
		POINTS.addAll(dataSet.getDataPoints());
	}

	static synchronized List<DataPoint> points(DataType type, long fromMillis) {
		List<DataPoint> found = new ArrayList<>();
		for (DataPoint point : POINTS) {
			if (point.getDataType() == type && point.getEndTime(java.util.concurrent.TimeUnit.MILLISECONDS) >= fromMillis) {
				found.add(point);
			}
		}
		return found;
	}
}
