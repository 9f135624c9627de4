package com.tellalio.android.argus.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/** The app's general settings: Google Fit use, the step and notification prompts, the weight goal. */
public final class SharedPreferencesHelper {
    static final String PREFS = "argus_preferences";
    private static final String USE_GOOGLE_FIT = "use_google_fit";
    private static final String SHOW_STEP_COUNTING_PROMPT = "show_step_counting_prompt";
    private static final String SHOW_NOTIFICATION_PROMPT = "show_notification_prompt";
    private static final String CALORIES_WEIGHT = "Calories_Weight";
    private static final String CALORIES_GAIN_LOSS_WEIGHT = "calorie_gain_lose_weight";

    private SharedPreferencesHelper() {
    }

    static SharedPreferences prefs() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Google Fit, not the phone's sensor, counts the steps. */
    public static boolean isUseGoogleFit() {
        return prefs().getBoolean(USE_GOOGLE_FIT, false);
    }

    public static void setUseGoogleFit(boolean useGoogleFit) {
        prefs().edit().putBoolean(USE_GOOGLE_FIT, useGoogleFit).apply();
    }

    /** The prompts show until the user dismisses them. */
    public static boolean isShowStepCountingPromptEnabled() {
        return prefs().getBoolean(SHOW_STEP_COUNTING_PROMPT, true);
    }

    public static void setShowStepCountingPromptEnabled(boolean enabled) {
        prefs().edit().putBoolean(SHOW_STEP_COUNTING_PROMPT, enabled).apply();
    }

    public static boolean isShowNotificationPromptEnabled() {
        return prefs().getBoolean(SHOW_NOTIFICATION_PROMPT, true);
    }

    public static void setShowNotificationPromptEnabled(boolean enabled) {
        prefs().edit().putBoolean(SHOW_NOTIFICATION_PROMPT, enabled).apply();
    }

    /** The goal weight set in the calorie goal, where the goal-weight screens write it; 0 while no goal is set. */
    public static float getCaloriesGainLossWeight() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(CALORIES_WEIGHT, Context.MODE_PRIVATE)
                .getFloat(CALORIES_GAIN_LOSS_WEIGHT, 0f);
    }
}
