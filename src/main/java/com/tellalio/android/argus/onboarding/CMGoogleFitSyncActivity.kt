/*
 * Google Fit sync step of onboarding that also makes sure a calorie budget exists. On creation it
 * loads the user profile and replaces a stored budget of 0 with 2000. The base activity takes the
 * next screen from getSyncCompletionIntent: the launcher class when the stored gain/loss weight is
 * 0f, otherwise CompletionSetup.
 */
package com.tellalio.android.argus.onboarding

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.googlefit.GoogleFitSyncActivity
import com.tellalio.android.argus.main_menu.LaunchHelper
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.view.XMLTypefaceTextView

class CMGoogleFitSyncActivity : GoogleFitSyncActivity() {
    /**
     * Built lazily on first request, so the preference is read then and the intent reused
     * afterwards.
     */
    private val completionIntent by lazy { 
        if (SharedPreferencesHelper.getCaloriesGainLossWeight() == 0f) {
            Intent(this, LaunchHelper.getLauncherClass())
        } else {
            Intent(this, CompletionSetup::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<XMLTypefaceTextView>(R.id.skip).setTextColor(ContextCompat.getColor(this, R.color.grey_colortxt))
        val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()
        // Errors are only printed and the screen carries on; the subscription is disposed with the
        // activity.
        val disposable = userProfileRepository.getUser().subscribe({ userProfile -> calculateDailyCalorie(userProfile) }) { error -> error.printStackTrace() }
        disposeOnDestroy(disposable)
    }

    private fun calculateDailyCalorie(userProfile: UserProfile) {
        val budgetCalorie = CaloriesManager.getBudgetCalorie(userProfile)
        // A null budget is left alone; only an explicit 0 is replaced.
        if (budgetCalorie != null && budgetCalorie == 0) {
            CaloriesManager.setBudgetCalorie(2000, userProfile)
        }
    }

    override fun getSyncCompletionIntent() = completionIntent
}
