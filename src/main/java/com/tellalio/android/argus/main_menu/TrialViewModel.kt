/*
 * Reads the premium popups' settings from the app-settings JSON kept in shared preferences, taking
 * one top-level key per popup. The last-chance data is the exception: it comes from AZB.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import com.tellalio.android.argus.api.request.AppSettingsRequest
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.argus.utils.ObjectMapperProvider

/** The premium popups' content, from the server's app settings; null where the server sent none. */
class TrialViewModel : ViewModel(), LifecycleObserver {

    fun fetchLastChanceTrialData(): HashMap<String, Any>? = AZB.getPremiumLastChanceOverride()

    fun fetchPremiumTrialFeatures(): HashMap<String, Any>? = setting("premium-trial-popup")

    fun fetchRegistrationGiftData(): HashMap<String, Any>? = setting("registration-gift")

    /**
     * Returns null when no settings JSON is stored, when the key is missing, or when its value is
     * not an object; for example, "registration-gift" holding a string gives null. Malformed JSON
     * makes readTree throw.
     */
    @Suppress("UNCHECKED_CAST")
    private fun setting(key: String): HashMap<String, Any>? {
        val json = ApplicationContextProvider.getApplicationContext()
            .getSharedPreferences(AppSettingsRequest.SHARED_PREFERENCES_APP_SETTINGS, Context.MODE_PRIVATE)
            .getString(AppSettingsRequest.KEY_APP_SETTINGS_JSON, null) ?: return null
        val mapper = ObjectMapperProvider.getSharedJsonInstance()
        val node = mapper.readTree(json).get(key) ?: return null
        return if (node.isObject) mapper.convertValue(node, HashMap::class.java) as HashMap<String, Any> else null
    }
}
