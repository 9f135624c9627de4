package com.tellalio.android.common.util;

import android.content.Context;
import android.os.Build;

/**
 * Camera quirks of the device. Devices named in the remote setting "iSuckDevices" (comma-separated
 * Build.MODEL values) get the generic camera setup; those in "defaultPreviewSizeDevices" get the
 * default preview size.
 */
public class ISuck {
	private static ISuck instance;
	private final Context context;

	private ISuck(Context context) {
		this.context = context;
	}

	public static synchronized ISuck get(Context context) {
		if (instance == null) {
			instance = new ISuck(context.getApplicationContext());
		}
		return instance;
	}

	public boolean inGeneral() {
		return listed("iSuckDevices");
	}

	public boolean needDefaultPreviewSize() {
		return listed("defaultPreviewSizeDevices");
	}

	private boolean listed(String key) {
		String models = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
		for (String model : models.split(",")) {
			if (model.trim().equalsIgnoreCase(Build.MODEL)) {
				return true;
			}
		}
		return false;
	}
}
