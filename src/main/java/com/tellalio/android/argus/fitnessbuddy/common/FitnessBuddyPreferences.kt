/*
 * Stores whether Google Fit integration is on for one app in the private SharedPreferences file
 * FB_Preferences, and reads false when nothing has been saved.
 */
package com.tellalio.android.argus.fitnessbuddy.common

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.googlefit.GoogleFitPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider

class FitnessBuddyPreferences : GoogleFitPreferences {
    override var isGoogleFitIntegrationEnabled: Boolean
        get()        = prefs.getBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, false)
        set(value)   = editablePrefs.putBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, value).apply()


    /**
     * Looked up again on every access rather than cached, so the application context must be
     * available whenever the flag is used.
     */
    private val prefs: SharedPreferences
        get()         = ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /**
     * Each access returns a fresh editor, so separate calls are never batched together.
     */
    val editablePrefs: SharedPreferences.Editor
        get()         = prefs.edit()

    companion object {
        const val PREF = "FB_Preferences"
        private const val PREF_GOOGLE_FIT_INTEGRATION_ENABLED = "gfit_integration"
    }
}
