/*
 * Keeps the app's boolean flags (first launch, referral welcome, onboarding and Google Fit
 * integration) in one private SharedPreferences file. Static getters and setters serve app code,
 * while the two instance methods implement GoogleFitPreferences against the same file. Every read
 * returns false when its key was never written.
 */
package com.tellalio.android.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.googlefit.GoogleFitPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

public class IhrPreferencesManager implements GoogleFitPreferences {
    public static final String PREF_ONBOARDING = "mOnBoarding";
    private static String ONLAUNCH="ON_LAUNCH";
    public static final String PREF = "IHR_Preferences";
    private static final String PREF_REFERRAL_WELCOME = "pref_referral_welcome";
    private static final String PREF_GOOGLE_FIT_INTEGRATION_ENABLED = "gfit_integration";

    /**
     * Each call opens the same named file, so all accessors share one store.
     */
    private static SharedPreferences getPrefs() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREF,
                Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor on each call, and its changes are lost unless the caller applies or
     * commits them.
     */
    public static SharedPreferences.Editor getEditablePrefs() {
        return getPrefs().edit();
    }

    public static boolean isFirstLaunch(){
        return getPrefs().getBoolean(ONLAUNCH,false);
    }

    public static void setFirstLaunch(boolean launch){
        // apply() updates the in-memory values at once and writes them to disk in the background.
        getEditablePrefs().putBoolean(ONLAUNCH,launch).apply();
    }

    public static void setReferralWelcomeVisited(final boolean visited) {
        getEditablePrefs().putBoolean(PREF_REFERRAL_WELCOME, visited).apply();
    }

    public static boolean isReferralWelcomeVisited() {
        return getPrefs().getBoolean(PREF_REFERRAL_WELCOME, false);
    }

    public static boolean isOnboardingCompleted() {
        return getPrefs().getBoolean(PREF_ONBOARDING, false);
    }

    public static void setOnboardingCompleted(final boolean completed) {
        getEditablePrefs().putBoolean(PREF_ONBOARDING, completed).apply();
    }

    @Override
    public boolean isGoogleFitIntegrationEnabled() {
        return getPrefs().getBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, false);
    }

    @Override
    public void setGoogleFitIntegrationEnabled(boolean enabled) {
        getEditablePrefs().putBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, enabled).apply();
    }
}
