package com.tellalio.android.argus.calories.utils

import android.app.Activity
import android.content.Intent

/**
 * Shares the day streak as text through the apps the user picks.
 */
class ShareDetails {

    /** [message] takes the streak as its number; with [chooser] the system picker always shows. */
    fun shareWithPermissions(streak: Int, activity: Activity, title: String, message: String, chooser: Boolean) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, String.format(message, streak))
        activity.startActivity(if (chooser) Intent.createChooser(send, title) else send)
    }
}
