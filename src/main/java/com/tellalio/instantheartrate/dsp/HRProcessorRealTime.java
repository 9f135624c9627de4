package com.tellalio.instantheartrate.dsp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Heart rate from a filtered pulse signal, sample by sample. A peak detector with hysteresis finds
 * the beats: a peak counts once the signal has fallen from it by a part of the recent range. The
 * intervals between beats that lie within 30..200 bpm are valid; those that also agree with the
 * recent ones are validated and extend the current run of consistent beats. Each beat reports the
 * rate of the recent validated intervals, the run's length in ms and its beat count. A break in
 * the rhythm starts a new run; no beat for a while reports 0.
 */
public class HRProcessorRealTime {
	static final int MIN_RR = 300;
	static final int MAX_RR = 2000;
	static final int SIGNAL_LOST_MS = 2500;
	static final int RANGE_WINDOW_MS = 2000;
	static final int PEAK_DELTA_PERCENT = 30;
	static final int RECENT = 5;
	static final double TOLERANCE = 0.2;

	private HRListener listener;

	private final List<long[]> window = new ArrayList<long[]>();
	private boolean lookForPeak;
	private long peakValue;
	private long peakTime;
	private long troughValue;

	private long lastBeat;
	private long runStart;
	private int beats;
	private final List<Integer> recent = new ArrayList<Integer>();

	private final List<Sample> rr = new ArrayList<Sample>();
	private final List<Sample> bpm = new ArrayList<Sample>();

	public HRProcessorRealTime() {
		reset();
	}

	public void setHrListener(HRListener listener) {
		this.listener = listener;
	}

	public synchronized void reset() {
		window.clear();
		lookForPeak = true;
		peakValue = Long.MIN_VALUE;
		troughValue = Long.MAX_VALUE;
		lastBeat = -1;
		runStart = -1;
		beats = 0;
		recent.clear();
		rr.clear();
		bpm.clear();
	}

	/**
	 * @param timestamp time of the sample in ms
	 * @param value filtered signal value
	 */
	public synchronized void addSample(long timestamp, int value) {
		window.add(new long[]{timestamp, value});
		while (timestamp - window.get(0)[0] > RANGE_WINDOW_MS) {
			window.remove(0);
		}
		long max = Long.MIN_VALUE, min = Long.MAX_VALUE;
		for (long[] s : window) {
			max = Math.max(max, s[1]);
			min = Math.min(min, s[1]);
		}
		long delta = (max - min) * PEAK_DELTA_PERCENT / 100;

		if (lookForPeak) {
			if (value > peakValue) {
				peakValue = value;
				peakTime = timestamp;
			} else if (delta > 0 && value < peakValue - delta) {
				onPeak(peakTime);
				lookForPeak = false;
				troughValue = value;
			}
		} else {
			troughValue = Math.min(troughValue, value);
			if (value > troughValue + delta) {
				lookForPeak = true;
				peakValue = value;
				peakTime = timestamp;
			}
		}

		if (lastBeat >= 0 && timestamp - lastBeat > SIGNAL_LOST_MS) {
			lastBeat = -1;
			runStart = -1;
			beats = 0;
			recent.clear();
			report(timestamp, 0, 0);
		}
	}

	private void onPeak(long time) {
		if (lastBeat >= 0) {
			int interval = (int) (time - lastBeat);
			if (interval < MIN_RR) {
				return; // a second peak within the same beat
			}
			if (interval > MAX_RR) {
				runStart = -1;
				beats = 0;
				recent.clear();
			} else {
				if (listener != null) {
					listener.onValidRR(time, interval);
				}
				if (recent.size() < 2 || Math.abs(interval - median()) <= TOLERANCE * median()) {
					if (runStart < 0) {
						runStart = lastBeat;
					}
					beats++;
					rr.add(new Sample(time, interval));
					if (listener != null) {
						listener.onValidatedRR(time, interval);
					}
				} else {
					runStart = -1;
					beats = 0;
					recent.clear();
				}
				recent.add(interval);
				if (recent.size() > RECENT) {
					recent.remove(0);
				}
			}
		}
		lastBeat = time;
		int rate = runStart < 0 || recent.isEmpty() ? 0 : (int) Math.round(60000.0 / median());
		report(time, rate, runStart < 0 ? 0 : (int) (time - runStart));
	}

	private void report(long time, int rate, int length) {
		bpm.add(new Sample(time, rate));
		if (listener != null) {
			listener.onHRUpdate(rate, length, beats);
		}
	}

	private double median() {
		Integer[] sorted = recent.toArray(new Integer[0]);
		Arrays.sort(sorted);
		int n = sorted.length;
		return n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2.0;
	}

	/** The validated intervals of this measurement: time and interval in ms. */
	public synchronized Sample[] getRR() {
		return rr.toArray(new Sample[0]);
	}

	/** The reported rates of this measurement: time and bpm. */
	public synchronized Sample[] getBpm() {
		return bpm.toArray(new Sample[0]);
	}
}
