/*
 * Stores each value under a fixed key in the shared preferences file named by
 * IhrPreferencesManager.PREF, fetched from the application context on every call. Getters read
 * with a per-key default, and setters go through the two put helpers, which edit and apply one key
 * at a time. getPrefs and edit are protected, so a subclass shares this file unless it overrides
 * them.
 */
package com.tellalio.android.argus.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.instantheartrate.IhrPreferencesManager;

/**
 * Keeps {@link IHRPreferences} in the heart rate app's preferences file, the one
 * {@link IhrPreferencesManager} uses; each setter writes through apply.
 */
public class IHRPreferencesImpl implements IHRPreferences {
    /**
     * Keys in the shared file. Any code reading the same file under these names sees the same
     * values, and renaming a key leaves what was stored under the old name unread.
     */
    private static final String ON_LAUNCH = "ON_LAUNCH";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String SELECTED_PROGRAM = "selected_program";
    private static final String ACTIVATE_ACCOUNT = "activate_account";
    private static final String REMIND_ME_CLICKED = "remind_me_clicked";
    private static final String PREMIUM_KIT = "premium_kit";
    private static final String SIGN_OUT = "sign_out";
    private static final String GIFT_MEASUREMENT_POPUP = "gift_measurement_popup";
    private static final String LIMITED_MEASUREMENT = "had_taken_limited_measurement";
    private static final String FIVE_UNLIMITED_MEASUREMENT = "had_taken_five_unlimited_measurement";
    private static final String LAST_CHANCE_TRIAL_POPUP = "last_chance_trial_popup";
    private static final String USER_ID = "user_id";
    private static final String PROGRAM_DIALOG = "program_dialog";
    private static final String GENDER = "gender";
    private static final String DATE_OF_BIRTH = "date_of_birth";
    private static final String GB_PLAN_COMPLETED_ITEMS_TODAY = "gb_plan_completed_items_today";

    /**
     * Looked up on each call; the platform returns the same cached instance for a given file name,
     * so repeated calls do not reread the file.
     */
    protected SharedPreferences getPrefs() {
        return ApplicationContextProvider.getApplicationContext()
                .getSharedPreferences(IhrPreferencesManager.PREF, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor edit() {
        return getPrefs().edit();
    }

    private void put(String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        // Writing null removes the key, so the getter falls back to its default: after
        // setUserId(null), getUserId returns null, and after setGenderValue(null), getGenderValue
        // returns an empty string.
        edit().putString(key, value).apply();
    }

    @Override public boolean isOnLaunch() { return getPrefs().getBoolean(ON_LAUNCH, false); }
    @Override public void setOnLaunch(boolean onLaunch) { put(ON_LAUNCH, onLaunch); }

    /**
     * The only flag that defaults to true: a fresh install reads as a first launch until
     * setIsFirstLaunch(false) is stored.
     */
    @Override public boolean isFirstLaunch() { return getPrefs().getBoolean(FIRST_LAUNCH, true); }
    @Override public void setIsFirstLaunch(boolean firstLaunch) { put(FIRST_LAUNCH, firstLaunch); }

    /**
     * No setter here; this reads false until the key exists in the file.
     */
    @Override public boolean isSelectedProgram() { return getPrefs().getBoolean(SELECTED_PROGRAM, false); }

    @Override public boolean isActivateAccount() { return getPrefs().getBoolean(ACTIVATE_ACCOUNT, false); }
    @Override public void setActivateAccount(boolean activateAccount) { put(ACTIVATE_ACCOUNT, activateAccount); }

    @Override public boolean isRemindMeClicked() { return getPrefs().getBoolean(REMIND_ME_CLICKED, false); }
    @Override public void setRemindMeClicked(boolean clicked) { put(REMIND_ME_CLICKED, clicked); }

    @Override public boolean isPremiumKit() { return getPrefs().getBoolean(PREMIUM_KIT, false); }
    @Override public void setPremiumKit(boolean premiumKit) { put(PREMIUM_KIT, premiumKit); }

    @Override public boolean isSignOut() { return getPrefs().getBoolean(SIGN_OUT, false); }
    @Override public void setSignOut(boolean signOut) { put(SIGN_OUT, signOut); }

    @Override public boolean isGiftMeasurementPopup() { return getPrefs().getBoolean(GIFT_MEASUREMENT_POPUP, false); }
    @Override public void setGiftMeasurementPopup(boolean shown) { put(GIFT_MEASUREMENT_POPUP, shown); }

    /**
     * Both measurement flags are read-only here and read false while their keys are absent.
     */
    @Override public boolean isHadTakenLimitedMeasurement() { return getPrefs().getBoolean(LIMITED_MEASUREMENT, false); }
    @Override public boolean isHadTakenFiveUnlimitedMeasurement() { return getPrefs().getBoolean(FIVE_UNLIMITED_MEASUREMENT, false); }

    @Override public boolean isLastChanceTrialPopup() { return getPrefs().getBoolean(LAST_CHANCE_TRIAL_POPUP, false); }
    @Override public void setLastChanceTrialPopup(boolean shown) { put(LAST_CHANCE_TRIAL_POPUP, shown); }

    @Override public String getUserId() { return getPrefs().getString(USER_ID, null); }
    @Override public void setUserId(String userId) { put(USER_ID, userId); }

    @Override public boolean isProgramDialog() { return getPrefs().getBoolean(PROGRAM_DIALOG, false); }

    @Override public String getGenderValue() { return getPrefs().getString(GENDER, ""); }
    @Override public void setGenderValue(String gender) { put(GENDER, gender); }

    @Override public String getDateOfBirthValue() { return getPrefs().getString(DATE_OF_BIRTH, ""); }
    @Override public void setDateOfBirthValue(String dateOfBirth) { put(DATE_OF_BIRTH, dateOfBirth); }

    /**
     * The stored string comes back unchanged; defaultValue is returned only when the key is
     * missing.
     */
    @Override public String getGBPlanCompletedItemsToday(String defaultValue) {
        return getPrefs().getString(GB_PLAN_COMPLETED_ITEMS_TODAY, defaultValue);
    }
}
