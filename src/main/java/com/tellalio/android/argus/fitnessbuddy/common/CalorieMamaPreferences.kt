/*
 * Holds two boolean flags for one app in a preference store named CM_Preferences. Each flag is
 * read and written through PreferencesHelper with a typed key, and that key's default applies
 * while nothing has been saved.
 */
package com.tellalio.android.argus.fitnessbuddy.common

import android.content.Context
import com.tellalio.android.argus.googlefit.GoogleFitPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.argus.utils.PreferencesHelper
import com.tellalio.android.argus.utils.PreferencesHelper.BooleanPreferenceKey

class CalorieMamaPreferences(val context : Context = ApplicationContextProvider.getApplicationContext()) : GoogleFitPreferences {
    private val helper     = PreferencesHelper.of(context, "CM_Preferences")

    override var isGoogleFitIntegrationEnabled: Boolean
        get()         = helper.getPreference(PREF_GOOGLE_FIT_INTEGRATION_ENABLED)
        set(value)    = helper.setPreference(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, value)

    /**
     * Reads true until something stores false, because its key's default is true.
     */
    var isFirstLaunch: Boolean
        get()           = helper.getPreference(FIRST_LAUNCH_CM)
        set(value)      = helper.setPreference(FIRST_LAUNCH_CM, value)


    companion object {
        // The stored key name is kept exactly as written, so values already saved under it are
        // still found.
        val FIRST_LAUNCH_CM                   = object: BooleanPreferenceKey("mSetUserMeasurement"){
            override fun getDefaultValue(): Boolean {
                return true
            }
        }
        // Defaults to false, so Google Fit integration stays off until it is explicitly enabled.
        val PREF_GOOGLE_FIT_INTEGRATION_ENABLED = object: BooleanPreferenceKey("gfit_integration"){
            override fun getDefaultValue(): Boolean {
                return false
            }
        }
    }
}
