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
}
