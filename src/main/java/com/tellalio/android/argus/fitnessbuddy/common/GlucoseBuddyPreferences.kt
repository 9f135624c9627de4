/*
 * Keeps the Google Fit integration flag for one app in the private SharedPreferences file
 * GB_Preferences, and reads false until a value is saved.
 */
package com.tellalio.android.argus.fitnessbuddy.common

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.googlefit.GoogleFitPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider

class GlucoseBuddyPreferences : GoogleFitPreferences {
    override var isGoogleFitIntegrationEnabled: Boolean
        get()        = prefs.getBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, false)
        set(value)   = editablePrefs.putBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, value).apply()

    /**
     * Fetched anew on each use, so the application context must be ready before the flag is read
     * or written.
     */
    private val prefs: SharedPreferences
        get()         = ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /**
     * A new editor is created on every access, so any changes must be applied through that same
     * instance.
     */
    val editablePrefs: SharedPreferences.Editor
        get()         = prefs.edit()

    companion object {
        const val PREF = "GB_Preferences"
        private const val PREF_GOOGLE_FIT_INTEGRATION_ENABLED = "gfit_integration"
    }
}
