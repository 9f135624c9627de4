/*
 * Hands out Google Fit preferences from a static map built once per class load. resolveForApp
 * looks up only the "ihr" entry and throws a RuntimeException with a localized message when that
 * key is missing.
 */
package com.tellalio.android.argus.googlefit

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.CalorieMamaPreferences
import com.tellalio.android.argus.fitnessbuddy.common.FitnessBuddyPreferences
import com.tellalio.android.argus.fitnessbuddy.common.GlucoseBuddyPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider

class GoogleFitPreferencesResolver {
    fun resolveForApp(): GoogleFitPreferences {
        if (preferences.containsKey("ihr")) {
            return preferences["ihr"]
                ?: throw RuntimeException(PREFS_NOT_FOUND_MESSAGE)
        } else {
            throw RuntimeException(PREFS_NOT_FOUND_MESSAGE)
        }
    }

    companion object {
        /**
         * Resolved during companion initialization, so the application context provider must be
         * ready before this class is first used.
         */
        val PREFS_NOT_FOUND_MESSAGE: String =
            ApplicationContextProvider.getApplicationContext()
                .getString(R.string.google_fit_not_supported_for_this_app)
        private val preferences: HashMap<String, GoogleFitPreferences> =
            HashMap()

        init {
            // Each key gets its own instance; FB and FB+ do not share one.
            preferences["ihr"] = GoogleFitIHRPreferencesServiceImpl()
            preferences["FB"] = FitnessBuddyPreferences()
            preferences["FB+"] = FitnessBuddyPreferences()
            preferences["GB"] = GlucoseBuddyPreferences()
            preferences["CM"] = CalorieMamaPreferences()
        }
    }
}
