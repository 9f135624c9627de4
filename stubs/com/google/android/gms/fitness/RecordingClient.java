package com.google.android.gms.fitness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Fit's recording client (not served). A step subscription listens to the
 * phone's step counter and writes each new count as a step delta into the stand-in's history.
 */
public class RecordingClient {
	private static StepRecorder recorder;
	private final Context context;

	RecordingClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public Task<Void> subscribe(DataType type) {
		synchronized (FitStore.class) {
			FitStore.SUBSCRIPTIONS.add(type);
			// Only the cumulative step type starts recording here; other types are merely listed,
			// unlike Google Fit, which records every subscribed type in Play services even while
			// the app is not running.
			if (type == DataType.TYPE_STEP_COUNT_CUMULATIVE) {
				if (recorder != null) {
					recorder.stop();
				}
				recorder = new StepRecorder(context);
			}
		}
		return Tasks.forResult(null);
	}

	public Task<Void> unsubscribe(DataType type) {
		synchronized (FitStore.class) {
			FitStore.SUBSCRIPTIONS.remove(type);
			if (type == DataType.TYPE_STEP_COUNT_CUMULATIVE && recorder != null) {
				recorder.stop();
				recorder = null;
			}
		}
		return Tasks.forResult(null);
	}

	public Task<List<Subscription>> listSubscriptions() {
		List<Subscription> subscriptions = new ArrayList<>();
		synchronized (FitStore.class) {
			for (DataType type : FitStore.SUBSCRIPTIONS) {
				subscriptions.add(new Subscription(type));
			}
		}
		return Tasks.forResult(subscriptions);
	}

	private static final class StepRecorder implements SensorEventListener {
		private final SensorManager sensorManager;
		private final DataSource source;
		private float lastCount = -1;

		StepRecorder(Context context) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			source = new DataSource.Builder().setAppPackageName(context).setDataType(DataType.TYPE_STEP_COUNT_DELTA)
					.setType(DataSource.TYPE_DERIVED).build();
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		void stop() {
			sensorManager.unregisterListener(this);
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float count = event.values[0];
			// The first reading only sets the baseline, so steps before it are never written; this
			// stub sums phone sensor counts, not Google Fit's recorded data.
			if (lastCount >= 0 && count > lastCount) {
				long now = System.currentTimeMillis();
				DataPoint point = DataPoint.builder(source).setField(Field.FIELD_STEPS, count - lastCount)
						.setTimestamp(now, TimeUnit.MILLISECONDS).build();
				FitStore.insert(DataSet.builder(source).add(point).build());
			}
			lastCount = count;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
}
