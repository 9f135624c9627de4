package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The rate-us prompt's preferences: the app version seen last (to tell an update) and whether the
 * app was upgraded from the legacy app.
 */
public class RateUsSharedPreferences {

    private static final String PREFERENCES_NAME = "RateUs";
    private static final String KEY_LAST_VERSION = "last_version";
    private static final String KEY_UPGRADED_FROM_LEGACY = "upgraded_from_legacy";
    private static final String KEY_RATED = "rated";
    private static final String KEY_DECLINED_VERSION = "declined_version";
    private static final String KEY_PROMPT_AFTER = "prompt_after";

    private final SharedPreferences preferences;
    private final int currentVersion;

    public RateUsSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        int version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        currentVersion = version;
    }

    /** The version seen before the current one, or Integer.MIN_VALUE when none was recorded. */
    public int getLastVersion() {
        return preferences.getInt(KEY_LAST_VERSION, Integer.MIN_VALUE);
    }

    /** True when a version was recorded and it differs from the running one. */
    public boolean wasApplicationUpdated() {
        return preferences.contains(KEY_LAST_VERSION) && getLastVersion() != currentVersion;
    }

    /** Records the running version as the one seen last. */
    public void resetVersionData() {
        preferences.edit().putInt(KEY_LAST_VERSION, currentVersion).apply();
    }

    public void setUpgradedFromLegacy(boolean upgraded) {
        preferences.edit().putBoolean(KEY_UPGRADED_FROM_LEGACY, upgraded).apply();
    }

    public boolean isUpgradedFromLegacy() {
        return preferences.getBoolean(KEY_UPGRADED_FROM_LEGACY, false);
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public boolean isRated() {
        return preferences.getBoolean(KEY_RATED, false);
    }

    public void setRated() {
        preferences.edit().putBoolean(KEY_RATED, true).apply();
    }

    /** The version at which the user said no, or Integer.MIN_VALUE. */
    public int getDeclinedVersion() {
        return preferences.getInt(KEY_DECLINED_VERSION, Integer.MIN_VALUE);
    }

    public void setDeclinedVersion(int version) {
        preferences.edit().putInt(KEY_DECLINED_VERSION, version).apply();
    }

    /** Time in ms before which the prompt is not shown again, 0 when never shown. */
    public long getPromptAfter() {
        return preferences.getLong(KEY_PROMPT_AFTER, 0L);
    }

    public void setPromptAfter(long timeMillis) {
        preferences.edit().putLong(KEY_PROMPT_AFTER, timeMillis).apply();
    }
}
