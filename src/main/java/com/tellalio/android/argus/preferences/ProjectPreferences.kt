package com.tellalio.android.argus.preferences

/** The app's own settings that belong to no other preferences store: the reminder time. */
interface ProjectPreferences {
    var reminderTime: String

    fun containsReminderTime(): Boolean
}
