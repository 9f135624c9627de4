package com.tellalio.instantheartrate.dsp;

/**
 * Receives the results of {@link HRProcessorRealTime}.
 */
public interface HRListener {
	/**
	 * @param bpm heart rate of the recent consistent beats, 0 when there is none
	 * @param length duration in ms of the current run of consistent beats
	 * @param beats number of beats in that run
	 */
	void onHRUpdate(int bpm, int length, int beats);

	/** A beat-to-beat interval within the possible heart rates. */
	void onValidRR(long timestamp, int rr);

	/** A beat-to-beat interval that also agrees with the recent ones. */
	void onValidatedRR(long timestamp, int rr);
}
