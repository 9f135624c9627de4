/*
 * Launcher screen that decides where a signed-out user goes. It uses a persisted preference flag
 * to tell the first launch from later ones. It overrides callbacks of BaseLauncherActivity to
 * supply the layout, the loader toggling and the routing.
 */
package com.tellalio.android.argus.main_menu.launch

import android.content.Context
import android.content.Intent
import android.view.View

import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.launcher.BaseLauncherActivity
import com.tellalio.android.argus.onboardings.WelcomeOnboardingActivity
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.argus.preferences.IHRPreferencesImpl

class LaunchActivity : BaseLauncherActivity() {
    private val preferencesService: IHRPreferences = IHRPreferencesImpl()

    override fun onUserNotLoggedIn() {
        // On the first signed-out launch the flag is set before navigating, so every later
        // signed-out launch takes the else branch to authentication. This branch leaves the
        // launcher open behind onboarding.
        if (!preferencesService.isOnLaunch) {
            preferencesService.isOnLaunch = true
            CleverTapEventsLogger().logEvent("AZB ihr_onboarding_flow")
            startActivity(Intent(this, WelcomeOnboardingActivity::class.java))
        } else {
            launchAuthActivity()
            // Finishing removes the launcher from the back stack, so pressing back from sign-in
            // does not return here.
            finish()
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        val loader: View = findViewById(R.id.loader)
        // GONE also frees the loader's layout space, unlike INVISIBLE.
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override val layoutResId: Int
        get() = R.layout.activity_launch
}
