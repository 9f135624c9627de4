/*
 * Callbacks for a heart-rate measurement: raw samples, beat results, valid RR intervals, start,
 * stop and camera errors.
 */
package com.tellalio.instantheartrate;

public interface BeatListener {
    void onBeat(int bpm, int sdnn);

    void onSample(long t, float p);

    void onCameraError();

    void onHBStart();

    void onHBStop();

    void onValidRR(long timeMS, int RR);
}
