/*
 * Runs the step counter service under Robolectric with a fake TYPE_STEP_COUNTER sensor and reads
 * the steps text back out of its ongoing notification. feed() sends cumulative since-boot counts
 * to every registered listener and idles the main looper after each one, so each update lands
 * before the next value. shownSteps() inflates the notification's custom content view to read the
 * count and checks the channel as it goes. The last test also switches the source through the
 * settings screen and a recording fitness client.
 */
package com.tellalio.android.argus.tracking.steps

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.fitness.data.Field
import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.RecordingGoogleFitStepCounterImpl
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class StepCounterServiceTest {

    private val application = RuntimeEnvironment.getApplication()
    private val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * The shadow sensor is added to the sensor manager in setUp, before any test creates the
     * service.
     */
    private val stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)

    @Before
    fun setUp() {
        ApplicationContextProvider.setApplicationContext(application)
        shadowOf(sensorManager).addSensor(stepSensor)
    }

    private fun feed(vararg sinceBoot: Float) {
        for (count in sinceBoot) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(floatArrayOf(count)).build())
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun shownSteps(): String {
        val notifications = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(notifications).getNotification(StepCounterService.NOTIFICATION_ID)
        assertEquals(StepsNotificationManager.CHANNEL_ID, notification.channelId)
        // contentView is a RemoteViews, so applying it to a throwaway FrameLayout inflates real
        // views that can be searched by id.
        val content = notification.contentView.apply(application, FrameLayout(application))
        return content.findViewById<TextView>(R.id.text_view_steps_count).text.toString()
    }

    @Test
    fun stepsFromThePhoneSensor_showInTheOngoingNotification() {
        Robolectric.buildService(StepCounterService::class.java).create()
        // The first reading of 5000 acts as the baseline; 5250 minus 5000 gives the 250 shown.
        feed(5000f, 5250f)
        assertEquals("250 steps today", shownSteps())
    }

    @Test
    fun afterAReboot_todaysStepsCarryOver() {
        Robolectric.buildService(StepCounterService::class.java).create()
        feed(5000f, 5250f)
        // The count drops from 5250 to 0, as after a reboot. The 250 already counted is kept and
        // 30 more are added: 250 + 30 = 280.
        feed(0f, 30f)
        assertEquals("280 steps today", shownSteps())
    }

    @Test
    fun googleFitChosen_countsItsDailyTotal_andThePhoneChosenEndsItsRecording() {
        // Only this test grants the permission, since only this test switches the source in the
        // settings screen.
        shadowOf(application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        Robolectric.buildService(StepCounterService::class.java).create()
        feed(5000f, 5100f)
        val settings = Robolectric.buildActivity(StepCountingSettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val source = settings.getFragmentById(R.id.fragment_settings_pedometer_option)!!
            .mOptionsValues.get(SettingsHelper.OPTION_STEP_COUNTER_CLIENT).control as Spinner
        source.setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        // Answers the consent activity started by selecting position 1 with RESULT_OK.
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        val fit = RecordingGoogleFitStepCounterImpl()
        var before = 0
        // The recording client's daily total is read first. The expected text is that total plus
        // 50, the difference between the two counts fed afterward.
        fit.readDailyStepTotal().subscribe { before = it.dataPoints[0].getValue(Field.FIELD_STEPS).asInt() }
        shadowOf(Looper.getMainLooper()).idle()
        feed(5250f, 5300f)
        assertEquals("${before + 50} steps today", shownSteps())

        // Selecting position 0 switches back to the phone; isSubscribed on the fitness client must
        // then emit false.
        source.setSelection(0)
        shadowOf(Looper.getMainLooper()).idle()
        // test() subscribes before the looper is idled, so a value emitted on the main looper is
        // captured.
        val subscribed = fit.isSubscribed().test()
        shadowOf(Looper.getMainLooper()).idle()
        subscribed.assertValue(false)
    }
}
