package com.tellalio.android.argus.profile

import android.app.Activity
import android.content.Intent
import com.tellalio.android.argus.main_menu.NotificationPopUpActivity

/** The profile's reminders row: the daily reminder's time, set as in the reminder popup. */
class ReminderSettingsActivity : NotificationPopUpActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ReminderSettingsActivity::class.java))
        }
    }
}
