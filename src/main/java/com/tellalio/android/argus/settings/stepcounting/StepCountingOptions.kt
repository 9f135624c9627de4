package com.tellalio.android.argus.settings.stepcounting

import android.annotation.SuppressLint
import android.view.MotionEvent
import androidx.appcompat.widget.SwitchCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.StepSettingsHelper

/** The option rows of the step counting screen. */
const val OPTION_STEP_COUNTING = 50
const val OPTION_STEP_NOTIFICATION = 51
/** The step counter: 0 the phone's sensor, 1 Google Fit. */
const val OPTION_STEP_CLIENT = 52

fun SettingsHelper.addStrideLengths(fragment: SettingsFragment) =
    fragment.addNumberOption(SettingsHelper.OPTION_WALKING_STRIDE, fragment.getText(R.string.settings_stride_length_title), null)

fun SettingsHelper.addStepCounting(fragment: SettingsFragment, title: String, checked: Boolean, listener: BeforeOptionCheckedListener?) {
    fragment.addSwitchOption(OPTION_STEP_COUNTING, title, checked)
    listener?.let { interceptTaps(fragment, OPTION_STEP_COUNTING, it) }
}

fun SettingsHelper.addShowStepCountingNotification(fragment: SettingsFragment, listener: BeforeOptionCheckedListener?) {
    fragment.addSwitchOption(OPTION_STEP_NOTIFICATION, fragment.getText(R.string.settings_step_notification_title),
        StepSettingsHelper.isStepNotificationEnabled())
    listener?.let { interceptTaps(fragment, OPTION_STEP_NOTIFICATION, it) }
}

fun SettingsHelper.isGoogleFitClientOptionSelected(fragment: SettingsFragment?): Boolean =
    fragment?.mOptionsValues?.get(OPTION_STEP_CLIENT)?.value == 1

/** A tap on the switch goes to the listener, which changes the switch or not. */
@SuppressLint("ClickableViewAccessibility")
private fun interceptTaps(fragment: SettingsFragment, optionId: Int, listener: BeforeOptionCheckedListener) {
    val option = fragment.mOptionsValues.get(optionId).control as SwitchCompat
    option.setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_UP) listener.onBeforeOptionChecked(option)
        true
    }
}
