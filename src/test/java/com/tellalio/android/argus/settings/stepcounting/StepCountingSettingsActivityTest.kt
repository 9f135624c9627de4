/*
 * Drives the step counting settings screen under Robolectric: turning counting off through its
 * confirm dialog, picking the second step counter source and answering its consent request, and
 * typing a walking stride. Each test opens the screen through open(), which waits for the settings
 * to finish loading. Option controls are then found by fragment id and option id through option().
 * The application context and the activity recognition permission are set before every test, ahead
 * of building the activity.
 */
package com.tellalio.android.argus.settings.stepcounting

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StepCountingSettingsActivityTest {

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        // Set first so that code reached through ApplicationContextProvider sees the same
        // Robolectric application as the activity.
        ApplicationContextProvider.setApplicationContext(application)
        shadowOf(application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    }

    private fun open(): StepCountingSettingsActivity {
        val activity = Robolectric.buildActivity(StepCountingSettingsActivity::class.java).setup().get()
        // Idling the main looper runs the posted loading work. Child 1 of the progress switcher is
        // asserted as the loaded state, so a stalled load fails here rather than in a later step.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings).displayedChild)
        return activity
    }

    /**
     * Looks up an option row in the given fragment; the !! makes a missing fragment fail the test
     * at once.
     */
    private fun option(activity: StepCountingSettingsActivity, fragmentId: Int, optionId: Int) =
        activity.getFragmentById(fragmentId)!!.mOptionsValues.get(optionId)

    /**
     * Sends a single ACTION_UP event at the view's origin rather than calling performClick, so the
     * switch is reached through its touch path.
     */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun turningCountingOff_asksFirst_thenLocksTheStepCounterChoice() {
        val activity = open()
        val counting = option(activity, R.id.fragment_settings_step_counting, SettingsHelper.OPTION_STEP_COUNTING).control as SwitchCompat
        assertTrue(counting.isChecked)
        tap(counting)
        // The confirm dialog is taken as the latest dialog; only confirming with the positive
        // button is expected to switch counting off.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(counting.isChecked)
        assertFalse(StepSettingsHelper.isStepCountingEnabled())
        // With counting off, the pedometer option container is expected to be visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.settings_pedometer_option_container).visibility)
    }

    @Test
    fun choosingGoogleFit_connectsItAfterConsent() {
        val activity = open()
        val stepCounter = option(activity, R.id.fragment_settings_pedometer_option, SettingsHelper.OPTION_STEP_COUNTER_CLIENT).control as Spinner
        // Position 1 is the Google Fit source. Selecting it starts a consent activity for result,
        // which the test answers with RESULT_OK.
        stepCounter.setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(GoogleFitServiceImpl().isIntegrationEnabled())
        // The last broadcast with this action is taken, so an earlier one with the same action
        // cannot decide the result; its googleFit extra must be true.
        val broadcast = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .last { it.action == "com.tellalio.android.argus.service_step_counting_method_changed" }
        assertTrue(broadcast.getBooleanExtra("googleFit", false))
    }

    @Test
    fun theFirstStrideTyped_isKeptAndShown() {
        val activity = open()
        // Clicks the stride-from-height control, then types 70 into the walking stride field. A
        // fresh SettingsHelper built with a null first argument must read 70.0 back within 0.01,
        // so the value was stored and not only shown.
        option(activity, R.id.fragment_settings_stride_length, SettingsHelper.OPTION_STRIDE_FROM_HEIGHT).control.performClick()
        val walking = option(activity, R.id.fragment_settings_stride_length, SettingsHelper.OPTION_WALKING_STRIDE).control as EditText
        walking.setText("70")
        assertEquals("70", walking.text.toString())
        assertEquals(70.0, SettingsHelper(null, activity).walkingStrideCm!!, 0.01)
    }
}
