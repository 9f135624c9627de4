package com.tellalio.android.argus.utils;

import android.util.DisplayMetrics;

/** The size of the device's screen in pixels. */
public class DeviceUtils {

    private static DisplayMetrics metrics() {
        return ApplicationContextProvider.getApplicationContext().getResources().getDisplayMetrics();
    }

    /** The width the screen has when held upright: its shorter side. */
    public static float getDeviceWidthPortait() {
        DisplayMetrics metrics = metrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static float getDeviceHeight() {
        return metrics().heightPixels;
    }
}
