package com.tellalio.android.argus.onboarding

import android.content.Context

/** The app's stored launch parameters: whether the app is launched for the first time. */
open class ArgusParameters(context: Context) {
    private val preferences = context.getSharedPreferences("instant_heart_rate_parameters", Context.MODE_PRIVATE)

    fun isFirstLaunch() = preferences.getBoolean(FIRST_LAUNCH, true)

    fun setIsFirstLaunch(firstLaunch: Boolean) = preferences.edit().putBoolean(FIRST_LAUNCH, firstLaunch).apply()

    private companion object {
        const val FIRST_LAUNCH = "first_launch"
    }
}
