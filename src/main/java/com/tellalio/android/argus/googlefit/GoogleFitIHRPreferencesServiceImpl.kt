/*
 * Keeps the Google Fit integration flag as a boolean in the preferences inherited from
 * IHRPreferencesServiceImpl.
 */
package com.tellalio.android.argus.googlefit

import com.tellalio.android.argus.preferences.IHRPreferencesServiceImpl

class GoogleFitIHRPreferencesServiceImpl :
    IHRPreferencesServiceImpl(),
    GoogleFitIHRPreferencesService {

    /**
     * False until a value has been stored.
     */
    override var isGoogleFitIntegrationEnabled: Boolean
        get() = prefs.getBoolean(GOOGLE_FIT_INTEGRATION_ENABLED_KEY, false)
        set(value) = edit().putBoolean(GOOGLE_FIT_INTEGRATION_ENABLED_KEY, value).apply()

    companion object {
        // Changing this key strands stored values, so the flag would read false again.
        private const val GOOGLE_FIT_INTEGRATION_ENABLED_KEY = "gfit_integration"
    }
}
