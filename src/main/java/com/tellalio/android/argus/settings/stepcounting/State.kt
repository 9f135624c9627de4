/*
 * Two variants of the step counting settings screen share the service and Google Fit handling of
 * the abstract base. DefaultState offers a counting switch, a step-client spinner and a
 * notification option. GoogleFitOnlyState drops the spinner and notification option and lets the
 * counting switch turn Google Fit on or off. The base reads the saved flags from
 * StepSettingsHelper, starts or stops StepCounterService through the activity, and broadcasts the
 * chosen step source to a running service.
 */
package com.tellalio.android.argus.settings.stepcounting

import android.content.Intent
import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.tracking.steps.StepCounterService

/**
 * How the step counting screen builds its options and answers their changes.
 */
abstract class State(protected val activity: StepCountingSettingsActivity) {
    abstract fun getStepCountingOptionTitle(): String
    abstract fun addStepCounterClientOption()
    abstract fun getShouldAddStepCountingNotificationOption(): Boolean
    abstract fun onStepCountingToggled(checked: Boolean)

    /** Counting runs while it is on. */
    open fun bindService() {
        if (StepSettingsHelper.isStepCountingEnabled()) activity.startStepCounterService()
    }

    open fun cleanUpService() {
        // Stops the service only when the saved flag is off, and StepCounterService.onDestroy then
        // cancels its notification.
        if (!StepSettingsHelper.isStepCountingEnabled()) {
            activity.stopService(Intent(activity, StepCounterService::class.java))
        }
    }

    /** The settings helper has saved the choice; a running counter shows or hides its notification. */
    open fun handleShowNotificationChange(checked: Boolean) {
        // A restart stops and then starts the service. onDestroy cancels the notification, and
        // onCreate shows it again only if the notification flag is on, which is how turning the
        // option off hides it.
        if (StepSettingsHelper.isStepCountingEnabled()) StepCounterService.startStepCounter(activity, true)
    }

    open fun handleStepCounterChange(googleFit: Boolean) {
        if (googleFit) activity.activateGoogleFit() else activity.deactivateGoogleFit()
    }

    open fun onGoogleFitActivated() {
        SharedPreferencesHelper.setUseGoogleFit(true)
        sendStepCountingMethodChanged(true)
    }

    open fun onGoogleFitDeactivated() {
        sendStepCountingMethodChanged(false)
    }

    private fun sendStepCountingMethodChanged(googleFit: Boolean) {
        // The action and the googleFit extra match StepCounterService's receiver. True makes it
        // read Google Fit's daily total, and false ends its Google Fit recording.
        activity.sendBroadcast(Intent("com.tellalio.android.argus.service_step_counting_method_changed")
            .putExtra("googleFit", googleFit))
    }
}

/** Counting on or off, the phone or Google Fit as the step counter, and the notification. */
class DefaultState(activity: StepCountingSettingsActivity) : State(activity) {
    override fun getStepCountingOptionTitle(): String = activity.getString(R.string.settings_step_counting_title)

    override fun addStepCounterClientOption() {
        // Without the pedometer option fragment, the whole option is skipped.
        val fragment = activity.getFragmentById(R.id.fragment_settings_pedometer_option) ?: return
        // Index 1 of the client spinner is preselected when Google Fit integration is enabled,
        // otherwise index 0.
        val selected = if (GoogleFitServiceImpl().isIntegrationEnabled()) 1 else 0
        fragment.addSpinnerOption(SettingsHelper.OPTION_STEP_COUNTER_CLIENT, activity.getText(R.string.settings_step_client_title),
            activity.resources.getTextArray(R.array.settings_step_clients), selected)
        activity.toggleSelectClientOptionEnabled(StepSettingsHelper.isStepCountingEnabled())
    }

    override fun getShouldAddStepCountingNotificationOption() = true

    override fun onStepCountingToggled(checked: Boolean) {
        activity.toggleSelectClientOptionEnabled(checked)
        // Both branches re-read the saved flag instead of using checked, so they act only if the
        // setting was saved before this call.
        if (checked) bindService() else cleanUpService()
    }
}

/** Only Google Fit counts the steps: the counting switch connects or disconnects it. */
class GoogleFitOnlyState(activity: StepCountingSettingsActivity) : State(activity) {
    override fun getStepCountingOptionTitle(): String =
        activity.getString(R.string.settings_step_counting_google_fit_only_title)

    override fun addStepCounterClientOption() {}

    override fun getShouldAddStepCountingNotificationOption() = false

    override fun onStepCountingToggled(checked: Boolean) = handleStepCounterChange(checked)
}
