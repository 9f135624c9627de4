package com.tellalio.instantheartrate.accelerometer;

import java.util.ArrayList;

/**
 * Progress of an accelerometer sampling round: samples are {time, x, y, z}.
 */
public interface AccelerometerTestListener {
	void onTestStarted();

	void onTestFailed();

	void onTestCompleted(ArrayList<long[]> samples);

	void onNewData(long[] sample);
}
