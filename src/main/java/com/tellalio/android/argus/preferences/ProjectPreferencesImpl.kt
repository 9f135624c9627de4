/*
 * Keeps the reminder time in its own preferences file.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import com.tellalio.android.argus.utils.ApplicationContextProvider

class ProjectPreferencesImpl : ProjectPreferences {

    private val prefs
        get() = ApplicationContextProvider.getApplicationContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override var reminderTime: String
        get() = prefs.getString(REMINDER_TIME, "")!!
        set(value) = prefs.edit().putString(REMINDER_TIME, value).apply()

    override fun containsReminderTime() = prefs.contains(REMINDER_TIME)

    companion object {
        private const val PREFS_NAME = "project_preferences"
        private const val REMINDER_TIME = "reminder_time"
    }
}
