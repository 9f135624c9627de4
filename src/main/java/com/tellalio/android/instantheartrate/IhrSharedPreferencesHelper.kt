package com.tellalio.android.instantheartrate

import android.content.Context

/** The first-run answers kept on the device: the option chosen for the questionnaire's first question. */
object IhrSharedPreferencesHelper {
    private const val PREFS = "ihr_onboarding"
    private const val KEY_SELECTED_OPTION = "selected_questionnaire_option"

    @JvmStatic
    fun setSelectedQuestionnaireOption(optionId: Int, context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_SELECTED_OPTION, optionId).apply()
    }

    /** 0 until an option was chosen. */
    @JvmStatic
    fun getSelectedQuestionnaireOption(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_SELECTED_OPTION, 0)
}
