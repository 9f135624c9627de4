package com.tellalio.android.instantheartrate.utils

import android.app.Activity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity

/**
 * The premium starter kit after the first-run flow: shown once per install, on the first launch,
 * to a user who is not premium and did not come here through sign-in.
 */
object ShowPremiumStarterScreenUseCase {

    @JvmStatic
    fun showStarterKit(
        activity: Activity,
        firstLaunch: Boolean,
        authenticationStarted: Boolean,
        preferences: IHRPreferences,
        isPremium: Boolean
    ) {
        if (!preferences.isPremiumKit && firstLaunch && !authenticationStarted && !isPremium) {
            // Set before the screen opens, so it shows only once.
            preferences.isPremiumKit = true
            CleverTapEventsLogger().logOnBoardingStarterkitOpen("Onboarding - Starter Kit Open")
            UpgradeStarterKitActivity.start(activity)
        }
    }
}
