package com.tellalio.android.argus.authentication

import android.app.Activity
import android.content.Intent

/** What follows a successful sign-in: the app's start screen opens in a fresh task and the sign-in screen closes. */
open class SignInHandler {

    open fun onSignedIn(activity: Activity) {
        // By name: the start screen belongs to another part of the app.
        val intent = Intent().setClassName(activity, LAUNCH_ACTIVITY)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    companion object {
        const val LOG_TAG = "SignInHandler"
        const val LAUNCH_ACTIVITY = "com.tellalio.android.argus.main_menu.launch.LaunchActivity"
    }
}
