package com.google.android.gms.fitness;

/** Stand-in for Google Fit's activity names (not served). */
public final class FitnessActivities {
	public static final String WALKING = "walking";
	public static final String BIKING = "biking";
	public static final String WEIGHTLIFTING = "weightlifting";

	private FitnessActivities() {
	}
}
