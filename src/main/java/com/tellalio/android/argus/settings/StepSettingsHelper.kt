package com.tellalio.android.argus.settings

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider

/**
 * The step counting settings: counting on or off, and the ongoing step notification on or off.
 * Both are on until the user turns them off.
 */
object StepSettingsHelper {
    private const val PREFERENCES = "StepSettings"
    private const val KEY_STEP_COUNTING = "step_counting_enabled"
    private const val KEY_NOTIFICATION = "step_notification_enabled"

    private fun preferences(): SharedPreferences = ApplicationContextProvider.getApplicationContext()
        .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    @JvmStatic
    fun isStepCountingEnabled(): Boolean = preferences().getBoolean(KEY_STEP_COUNTING, true)

    @JvmStatic
    fun setStepCountingEnabled(enabled: Boolean) = preferences().edit().putBoolean(KEY_STEP_COUNTING, enabled).apply()

    @JvmStatic
    fun isStepNotificationEnabled(): Boolean = preferences().getBoolean(KEY_NOTIFICATION, true)

    @JvmStatic
    fun setStepNotificationEnabled(enabled: Boolean) = preferences().edit().putBoolean(KEY_NOTIFICATION, enabled).apply()
}
