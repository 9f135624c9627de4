/*
 * Reads and writes the heart-rate zone values (resting rate, maximum rate, and whether they follow
 * the age) in a preferences file of their own, and adds their rows to a SettingsFragment. The add
 * methods read the stored value, falling back on the given default, and show it. The
 * package-private setters are the write path, which SettingsActivityViewModel uses, while the
 * static getters let any code holding a Context read the zones.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * The settings helper of the heart rate app: adds the heart-rate zone rows (resting and maximum
 * heart rate, and whether the zones follow the user's age). The zone values live in their own
 * preferences, which the settings view model writes.
 */
public class InstantHeartRateSettingsHelper extends SettingsHelper {

    /**
     * Name of the separate preferences file; the three keys below live only there, not in the
     * SettingsHelper preferences.
     */
    private static final String ZONES = "HeartRateZones";
    private static final String KEY_RESTING = "resting";
    private static final String KEY_MAXIMUM = "maximum";
    private static final String KEY_BASED_ON_AGE = "based_on_age";

    public InstantHeartRateSettingsHelper(UserProfile userProfile, Activity activity) {
        super(userProfile, activity);
    }

    /**
     * A stored or default value of 0 or less shows as an empty field, through orNull.
     */
    public void addRestingHeartRate(int optionId, double defaultValue, SettingsFragment fragment) {
        fragment.addNumberOption(optionId, activity.getText(R.string.settings_option_resting_heart_rate),
                orNull(getRestingHeartRate(activity, defaultValue)));
    }

    public void addMaximumHeartRate(int optionId, double defaultValue, SettingsFragment fragment) {
        fragment.addNumberOption(optionId, activity.getText(R.string.settings_option_maximum_heart_rate),
                orNull(getMaximumHeartRate(activity, defaultValue)));
    }

    public void addAgeValue(int optionId, SettingsFragment fragment) {
        fragment.addSwitchOption(optionId, activity.getText(R.string.settings_option_heart_rate_based_on_age),
                isBasedOnAge(activity));
    }

    /**
     * Maps a rate that is not positive to null so the number row shows empty: 0 bpm gives null, 60
     * bpm gives 60.0.
     */
    @Nullable
    private static Double orNull(double bpm) {
        return bpm > 0 ? bpm : null;
    }

    private static SharedPreferences zones(Context context) {
        return context.getSharedPreferences(ZONES, Context.MODE_PRIVATE);
    }

    /**
     * Values are kept as floats, so the default is narrowed and a stored 72.3 comes back as the
     * nearest float rather than exactly 72.3.
     */
    public static double getRestingHeartRate(Context context, double defaultValue) {
        return zones(context).getFloat(KEY_RESTING, (float) defaultValue);
    }

    public static double getMaximumHeartRate(Context context, double defaultValue) {
        return zones(context).getFloat(KEY_MAXIMUM, (float) defaultValue);
    }

    /**
     * False until the switch has been set once.
     */
    public static boolean isBasedOnAge(Context context) {
        return zones(context).getBoolean(KEY_BASED_ON_AGE, false);
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences change at once, so a
     * getter called right after sees the new value.
     */
    static void setRestingHeartRate(Context context, double bpm) {
        zones(context).edit().putFloat(KEY_RESTING, (float) bpm).apply();
    }

    static void setMaximumHeartRate(Context context, double bpm) {
        zones(context).edit().putFloat(KEY_MAXIMUM, (float) bpm).apply();
    }

    static void setBasedOnAge(Context context, boolean basedOnAge) {
        zones(context).edit().putBoolean(KEY_BASED_ON_AGE, basedOnAge).apply();
    }
}
