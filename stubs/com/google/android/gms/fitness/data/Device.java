package com.google.android.gms.fitness.data;

import android.content.Context;
import android.os.Build;

/** Stand-in for a Google Fit device (not served): the phone the app runs on. */
public final class Device {
	private final String model;

	private Device(String model) {
		this.model = model;
	}

	public static Device getLocalDevice(Context context) {
		return new Device(Build.MODEL);
	}

	public String getModel() {
		return model;
	}
}
