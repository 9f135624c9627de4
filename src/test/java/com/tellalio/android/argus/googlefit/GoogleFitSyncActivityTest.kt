/*
 * Drives the Google Fit sync onboarding screen through its consent, refusal and skip paths and
 * checks where each one leads. Clicking sync starts a consent screen for a result. A RESULT_OK
 * answer makes the screen finish, open its completion screen and broadcast that step counting
 * switched to Google Fit; step counter events on the shadow sensor then show up in the daily step
 * total. A cancelled answer shows an error toast and keeps the screen open. Skip moves on with the
 * integration left off.
 */
package com.tellalio.android.argus.googlefit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import com.google.android.gms.fitness.data.Field
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.launch.LaunchActivity
import com.tellalio.android.argus.onboarding.CMGoogleFitSyncActivity
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoogleFitSyncActivityTest {

    /** The onboarding step as a flow shows it: the completion screen comes after. */
    class SyncScreen : GoogleFitSyncActivity() {
        /**
         * Points the completion step at the integration screen, so the tests can check which
         * activity opens after sync or skip.
         */
        override fun getSyncCompletionIntent() = Intent(this, GoogleFitIntegrationActivity::class.java)
    }

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(application)
        shadowOf(application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    }

    private fun stepTotal(): Int {
        var total = 0
        RecordingGoogleFitStepCounterImpl().readDailyStepTotal()
            .subscribe { total = it.dataPoints[0].getValue(Field.FIELD_STEPS).asInt() }
        // Runs the main-looper work so the subscription's callback has run before total is
        // returned.
        shadowOf(Looper.getMainLooper()).idle()
        return total
    }

    @Test
    fun syncAfterConsent_recordsTheStepsThroughGoogleFit() {
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Registers a step counter sensor so its events can reach whatever listener the sync path
        // registers after consent.
        val stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(sensorManager).addSensor(stepSensor)
        val activity = Robolectric.buildActivity(SyncScreen::class.java).setup().get()

        activity.findViewById<View>(R.id.syncGoogleFit).performClick()
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(GoogleFitIntegrationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val broadcast = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .single { it.action == "com.tellalio.android.argus.service_step_counting_method_changed" }
        assertTrue(broadcast.getBooleanExtra("googleFit", false))

        val before = stepTotal()
        // These are cumulative counter readings: 1000 is the baseline, and the increments of 40
        // and 60 add 100 steps, which is the difference asserted below.
        for (count in floatArrayOf(1000f, 1040f, 1100f)) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(floatArrayOf(count)).build())
        }
        assertEquals(100, stepTotal() - before)
    }

    @Test
    fun refusedConsent_showsTheErrorAndStays() {
        val activity = Robolectric.buildActivity(SyncScreen::class.java).setup().get()
        activity.findViewById<View>(R.id.syncGoogleFit).performClick()
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        assertEquals(activity.getString(R.string.google_fit_error), ShadowToast.getTextOfLatestToast())
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun skip_opensTheCompletionScreenWithoutGoogleFit() {
        val activity = Robolectric.buildActivity(SyncScreen::class.java).setup().get()
        activity.findViewById<View>(R.id.skip).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(GoogleFitIntegrationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(false, GoogleFitServiceImpl().isIntegrationEnabled())
    }

    @Test
    fun calorieFlowSkip_withoutAWeightGoal_startsTheAppOver() {
        val activity = Robolectric.buildActivity(CMGoogleFitSyncActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.skip).performClick()
        assertEquals(LaunchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
