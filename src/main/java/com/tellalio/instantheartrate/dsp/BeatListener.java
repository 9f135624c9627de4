package com.tellalio.instantheartrate.dsp;

import android.hardware.Camera;

/**
 * Receives HeartBeat's output: beats with their quality (seconds of consistent beats), the
 * filtered and raw samples, intervals, start, stop and camera errors.
 */
public interface BeatListener {
	void onBeat(int bpm, int quality);

	void onSample(long time, long rrTime, float sample, float original);

	void onValidRR(long time, int value);

	void onValidatedRR(long time, int value);

	void onHBStart();

	void onHBStop();

	void onCameraError(Exception e, Camera.Parameters cameraParameters);

	void onHBError();
}
