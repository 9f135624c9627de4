package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Stand-in for Google Fit's history client (not served): writes to and reads from the stand-in's store. */
public class HistoryClient {
	private final Context context;

	HistoryClient(Context context) {
		this.context = context;
	}

	public Task<Void> insertData(DataSet dataSet) {
		// The set is stored unchecked and the task always succeeds, unlike Google Fit, which
		// validates the set and can fail.
		FitStore.insert(dataSet);
		return Tasks.forResult(null);
	}

	/** One point holding the sum of today's values of the type's first field. */
	public Task<DataSet> readDailyTotal(DataType type) {
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		Field field = type.getFields().get(0);
		float total = 0;
		// Only points in this stub's local store count, unlike Google Fit, which totals the user's
		// whole history.
		for (DataPoint point : FitStore.points(type, midnight.getTimeInMillis())) {
			total += point.getValue(field).asFloat();
		}
		DataSource source = new DataSource.Builder().setAppPackageName(context).setDataType(type)
				.setType(DataSource.TYPE_DERIVED).build();
		long now = System.currentTimeMillis();
		DataPoint point = DataPoint.builder(source).setField(field, total)
				.setTimeInterval(midnight.getTimeInMillis(), now, TimeUnit.MILLISECONDS).build();
		return Tasks.forResult(DataSet.builder(source).add(point).build());
	}
}
