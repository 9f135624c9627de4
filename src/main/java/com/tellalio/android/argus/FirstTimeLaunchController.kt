/*
 * Handles the remind-me-later choice of the first-launch flow. It records the click and, when the
 * premium kit flag is not yet set, opens the starter kit upgrade screen.
 */
package com.tellalio.android.argus

import android.content.Context

import com.tellalio.android.AbstractFirstTimeLaunchController
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity

class FirstTimeLaunchController @JvmOverloads constructor(context: Context) :
    AbstractFirstTimeLaunchController(context) {

    override fun remindMeLater() {
        val preferences: IHRPreferences = IHRPreferencesImpl()
        val premium: Boolean = preferences.isPremiumKit
        MainActivity.isRemindMeClick = true
        preferences.isRemindMeClicked = true
        // The flag is set before the screen opens, so a later call that reads it as true only
        // records the click again.
        if (!premium) {
            preferences.isPremiumKit = true
            CleverTapEventsLogger().logOnBoardingStarterkitOpen("Onboarding - Starter Kit Open")
            UpgradeStarterKitActivity.start(context)
        }
    }

    override fun getPreferencesName(): String? {
        return null
    }

    companion object {
        private const val TAG = "FirstTimeLaunchController"
    }
}
