/*
 * Keeps a single int setting in the private argus_settings preferences file. The file is looked up
 * through the application context on every call instead of being held in a field.
 */
package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/** The camera settings of the calorie screens: the flash mode last chosen. */
public final class SharedPreferencesHelper {
    private static final String PREFS = "argus_settings";
    private static final String FLASH_MODE = "flash_mode";

    private SharedPreferencesHelper() {
    }

    private static SharedPreferences prefs() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getFlashMode() {
        // Returns 0 until a mode has been saved.
        return prefs().getInt(FLASH_MODE, 0);
    }

    public static void setFlashMode(int flashMode) {
        // apply() changes the cached value at once and writes the file later.
        prefs().edit().putInt(FLASH_MODE, flashMode).apply();
    }
}
