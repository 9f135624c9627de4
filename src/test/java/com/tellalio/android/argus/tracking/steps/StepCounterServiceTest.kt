package com.tellalio.android.argus.tracking.steps

import android.app.NotificationManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.FrameLayout
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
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

    @Test
    fun stepsFromThePhoneSensor_showInTheOngoingNotification() {
        val application = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(application)
        val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(sensorManager).addSensor(stepSensor)
        Robolectric.buildService(StepCounterService::class.java).create()

        for (sinceBoot in floatArrayOf(5000f, 5250f)) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(floatArrayOf(sinceBoot)).build())
        }

        val notifications = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(notifications).getNotification(StepCounterService.NOTIFICATION_ID)
        assertEquals(StepsNotificationManager.CHANNEL_ID, notification.channelId)
        val content = notification.contentView.apply(application, FrameLayout(application))
        assertEquals("250 steps today", content.findViewById<TextView>(R.id.text_view_steps_count).text.toString())
    }
}
