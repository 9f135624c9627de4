/*
 * Opens the authentication screen with a sign-in handler of this module's type, via a family of
 * start and createStartingIntent overloads. Most overloads build an intent, add launch flags or
 * extras chosen by Params values, then call startActivity. Two overloads delegate intent building
 * to AuthenticationActivity's own createStartingIntent, while the no-argument one targets this
 * class directly.
 */
package com.tellalio.android.argus.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.tellalio.android.argus.authentication.AuthenticationActivity.Params
import com.tellalio.android.argus.utils.Log
import java.io.Serializable

class IHRAuthenticationActivity : AuthenticationActivity() {

    override fun createSignInHandler(): SignInHandler {
        return IHRSignInHandler()
    }

    companion object {

        /**
         * Passes a null options Bundle, so only the params shape the intent.
         */
        fun start(context: Context, vararg params: Params) {
            start(context, null as Bundle?, *params)
        }

        fun start(context: Context) {
            val intent = createStartingIntent(context)
            // The new-task and clear-task flags together remove the existing task, so this screen
            // becomes the only one in it, and the transition is shown without animation.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            context.startActivity(intent)
        }

        fun start(context: Context, options: Bundle?, vararg params: Params) {
            // Builds the intent with AuthenticationActivity's createStartingIntent, not with the
            // Bundle overload below.
            val intent = AuthenticationActivity.createStartingIntent(context, options, params)
            start(context, intent)
        }

        fun start(context: Context, allowSkip: Boolean?, vararg params: Params) {
            val intent = createStartingIntent(context, *params)
            // The Boolean is boxed as a Serializable, so a null allowSkip is also stored under the
            // key.
            intent.putExtra("AuthenticationActivity:AllowSkip", allowSkip as Serializable?)
            start(context, intent)
        }

        fun start(context: Context, showDialog: Boolean?, launchedFrom: String?, vararg params: Params) {
            start(context, createStartingIntent(context, showDialog, launchedFrom, * params))
        }

        fun createStartingIntent(context: Context?, showDialog: Boolean?, launchedFrom: String?, vararg params: Params): Intent {
            val intent = createStartingIntent(context, *params)
            // Nulls become defaults, so the extras are always present: false for ShowDialog and an
            // empty string for LaunchedFrom.
            val show = showDialog ?: false
            val from = launchedFrom ?: ""
            intent.putExtra("ShowDialog", show)
            intent.putExtra("LaunchedFrom", from)
            return intent
        }

        /**
         * Each Params value that is present adds one flag or one boolean extra. The checks are
         * independent, so their order does not change the result.
         */
        fun createStartingIntent(context: Context?, options: Bundle, params: Array<out Params>?): Intent {
            val intent = createStartingIntent(context)
            if (contains(params, Params.ALLOW_SKIP)) {
                intent.putExtra("AuthenticationActivity:AllowSkip", true)
            }

            if (contains(params, Params.NEW_TASK)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            if (contains(params, Params.CLEAR_TASK)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }

            if (contains(params, Params.CLEAR_TOP)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            if (contains(params, Params.NO_ANIMATION)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }

            if (contains(params, Params.ON_BOARDING)) {
                intent.putExtra("AuthenticationActivity:OnBoarding", true)
            }

            if (contains(params, Params.APP_COMPAT)) {
                // This starts the activity here, during intent building, and only when the context
                // is an Activity; otherwise it only logs.
                if (context is Activity) {
                    ActivityCompat.startActivity(context, intent, options)
                } else {
                    Log.d("Context is not an Activity!")
                }
            }

            if (contains(params, Params.TOKEN_CODE)) {
                // Copies the "code" string from options; if options has no such key, the extra is
                // null.
                intent.putExtra("TOKEN_CODE", options.getString("code"))
            }

            if (contains(params, Params.SHOW_OVERLAY)) {
                intent.putExtra("SHOW_OVERLAY", true)
            }

            if (contains(params, Params.SELECT_LOGIN_FORM)) {
                intent.putExtra("selectLoginForm", true)
            }

            if (contains(params, Params.SELECT_REGISTER_FORM)) {
                intent.putExtra("selectRegisterForm", true)
            }

            return intent
        }

        fun createStartingIntent(context: Context?, vararg params: Params): Intent {
            // Delegates to AuthenticationActivity's builder with null options.
            return AuthenticationActivity.createStartingIntent(context, null, params)
        }

        fun createStartingIntent(context: Context?): Intent {
            return Intent(context, IHRAuthenticationActivity::class.java)
        }

        private fun start(context: Context, intent: Intent) {
            context.startActivity(intent)
        }
    }

}
