/*
 * Holds two on/off flags in the private StepSettings preferences file, which StepCounterService
 * and the step counting settings states read. The setters are package-private, so only code in
 * this package can change the flags, while anyone can read them.
 */
package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

/** The step-counting settings: whether steps are counted and whether the ongoing step notification shows. */
public final class StepSettingsHelper {

    private static final String PREFERENCES = "StepSettings";
    private static final String KEY_STEP_COUNTING = "step_counting_enabled";
    private static final String KEY_NOTIFICATION = "step_notification_enabled";

    private StepSettingsHelper() {
    }

    private static SharedPreferences preferences() {
        return AppContextProvider.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isStepCountingEnabled() {
        // Both flags read as true until a value has been saved, so counting and the notification
        // start out enabled.
        return preferences().getBoolean(KEY_STEP_COUNTING, true);
    }

    public static boolean isStepNotificationEnabled() {
        return preferences().getBoolean(KEY_NOTIFICATION, true);
    }

    static void setStepCountingEnabled(boolean enabled) {
        // apply() updates the in-memory value at once, so a getter called right after sees the new
        // flag before the file is written.
        preferences().edit().putBoolean(KEY_STEP_COUNTING, enabled).apply();
    }

    static void setStepNotificationEnabled(boolean enabled) {
        preferences().edit().putBoolean(KEY_NOTIFICATION, enabled).apply();
    }
}
