/*
 * Maps short app keys to GoogleFitPreferences implementations in a static table filled once when
 * the companion is first used, and resolveForApp returns the entry stored under "ihr".
 */
package com.tellalio.android.argus.preferences

import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.AppContextProvider

class GoogleFitPreferencesResolver {

    companion object {
        /**
         * The text comes from the application context while the companion is being set up, so
         * AppContextProvider must already hold a context before anything first uses this class.
         */
        val PREFS_NOT_FOUND_MESSAGE: String = AppContextProvider.getContext().
                                              getString(R.string.google_fit_not_supported_for_this_app)

        private val preferences = HashMap<String, GoogleFitPreferences>()
        init {
            preferences["ihr"] = GoogleFitIHRPreferencesImpl()
            preferences["FB"] = FitnessBuddyPreferences()
            preferences["FB+"] = FitnessBuddyPreferences()
            preferences["GB"] = GlucoseBuddyPreferences()
            preferences["CM"] = CalorieMamaPreferences()
            preferences["argus"] = ArgusPreferences()
        }
    }

    fun resolveForApp(): GoogleFitPreferences =
        preferences.takeIf { it.containsKey("ihr") }
                ?.get("ihr")
                ?: throw RuntimeException(PREFS_NOT_FOUND_MESSAGE)
}
