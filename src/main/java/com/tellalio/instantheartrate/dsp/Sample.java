package com.tellalio.instantheartrate.dsp;

/**
 * One value of a series: time in ms and value.
 */
public class Sample {
	public final long t;
	public final double v;

	public Sample(long t, double v) {
		this.t = t;
		this.v = v;
	}
}
