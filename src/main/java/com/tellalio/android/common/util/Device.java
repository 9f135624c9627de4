package com.tellalio.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The device and the installed app: package, version, device id and screen density.
 */
public class Device {
	public static final int LDPI = DisplayMetrics.DENSITY_LOW;

	private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

	public static void initMetrics(Context context) {
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
	}

	/** The screen density in dpi as read by initMetrics; the context is not needed. */
	public static int screenDpi(Context context) {
		return densityDpi;
	}

	public static String packageName(Context context) {
		return context.getPackageName();
	}

	public static String version(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String id(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
