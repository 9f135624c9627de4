package com.tellalio.android.argus.googlefit

import com.tellalio.android.argus.preferences.IHRPreferencesServiceImpl

class GoogleFitIHRPreferencesServiceImpl :
    IHRPreferencesServiceImpl(),
    GoogleFitIHRPreferencesService {

    /**
     * Returns false until the setter has stored a value.
     */
    override fun isGoogleFitIntegrationEnabled(): Boolean {
        return prefs.getBoolean(
            GOOGLE_FIT_INTEGRATION_ENABLED_KEY,
            false
        )
    }

    override fun setGoogleFitIntegrationEnabled(value: Boolean) {
        edit().putBoolean(GOOGLE_FIT_INTEGRATION_ENABLED_KEY, value).apply()
    }

    companion object {
        /**
         * Renaming this key drops every user's stored choice.
         */
        private const val GOOGLE_FIT_INTEGRATION_ENABLED_KEY = "gfit_integration"
    }
}
