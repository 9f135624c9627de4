/*
 * Main-menu entry that sends a tap either to sign-in handling or into the calories section. A
 * click creates the event logger on first use and checks the session. For a logged-in user it
 * reads the profile from the repository's user source and picks a screen from the computed calorie
 * budget: weight-goal setup when the budget is under 1, the nutrition screen otherwise. getCaption
 * stores the Context it receives on the instance, next to the logger.
 */
package com.tellalio.android.argus.main_menu.elements

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.onboarding.ExpectedWeightSetup
import com.tellalio.android.argus.calories.activity.NutritionActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.facebook.appevents.AppEventsLogger

class CaloriesMenuElement : MenuElement() {
    /**
     * Set by getCaption on each call, so it holds the last Context passed there and stays null
     * until the caption is first requested.
     */
    private var context: Context? = null
    /**
     * Created on the first click and reused by later clicks on the same instance.
     */
    private var mEventsLogger: AppEventsLogger? = null

    override fun deepLinkUri(): Uri? {
        return null
    }

    override val drawableName: String
        get() = "ate_late"

    override val isEnabled: Boolean
        get() = true

    override fun getCaption(context: Context): CharSequence {
        this.context = context
        return "Calories"
    }

    override fun executeOnClick(activity: Activity) {
        if(mEventsLogger == null){
            mEventsLogger = AppEventsLogger.newLogger(activity)
        }
        // Only a signed-in session goes on to the profile lookup and the screen choice.
        if (!SessionController.isUserLoggedIn()) {
            setupAuthDialog()
        } else {
            setupCalories(activity)
        }
    }

    @SuppressLint("CheckResult")
    private fun setupCalories(activity: Activity) {
        // The lambda runs for each user the source delivers, and each run starts a screen; the
        // returned subscription is not stored anywhere.
        TestProfileRepositoryImpl.user.subscribe { user ->
            val budgetCalorie = CaloriesManager.getBudgetCalorie(user)
            val intent: Intent

            // Without a calorie budget the user has to set a goal weight first
            intent = if (budgetCalorie < 1) {
                Intent(activity, ExpectedWeightSetup::class.java)
            } else {
                Intent(activity, NutritionActivity::class.java)
            }
            // With this flag Android places the started activity in the task that matches its
            // affinity, creating that task if needed, instead of simply stacking it on the caller.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    private fun setupAuthDialog() {
        val params = Bundle()
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    companion object {
        private const val SHARED_PREFERENCES_NAME = "FB_Preferences"
        private const val KEY_SELECTION_SCREEN = "Selection"
        private const val KEY_LOGGED_EVENT = "AA_SettingsTab_CaloriesLoginPrompt"

        private fun onLoginClick(params: Bundle, caloriesMenuElement: CaloriesMenuElement, dialog: DialogInterface, which: Int) {
            params.putString(KEY_SELECTION_SCREEN, "login")
            caloriesMenuElement.mEventsLogger!!.logEvent(KEY_LOGGED_EVENT, params)
            dialog.cancel()
            caloriesMenuElement.context!!.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("SHOW_CALORIES", true).apply()
            AuthenticationActivity.start(caloriesMenuElement.context, AuthenticationActivity.Params.ALLOW_SKIP)
        }

        private fun onCancelClick(params: Bundle, caloriesMenuElement: CaloriesMenuElement, dialog: DialogInterface, which: Int) {
            params.putString(KEY_SELECTION_SCREEN, "cancel")
            caloriesMenuElement.mEventsLogger!!.logEvent(KEY_LOGGED_EVENT, params)
            dialog.cancel()
        }
    }
}
