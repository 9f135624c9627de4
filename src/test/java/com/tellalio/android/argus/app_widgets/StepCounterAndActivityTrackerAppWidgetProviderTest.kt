/*
 * Checks that the step-counter home-screen widget shows the day's step count, both when a widget
 * is first placed and when the step service gets new sensor readings. Each time, an update service
 * start is recorded. The test finds that start among the started services, runs it by hand, and
 * then reads the widget's rendered text.
 */
package com.tellalio.android.argus.app_widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.tracking.steps.StepCounterService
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
class StepCounterAndActivityTrackerAppWidgetProviderTest {

    @Test
    fun placedWidget_showsTodaysSteps() {
        val application = RuntimeEnvironment.getApplication()
        application.getSharedPreferences(StepCounterService.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putInt(StepCounterService.STEPS_TODAY_COUNT_KEY, 4321).apply()
        val widgets = shadowOf(AppWidgetManager.getInstance(application))
        val widgetId = widgets.createWidget(StepCounterAndActivityTrackerAppWidgetProvider::class.java, R.layout.app_widget_step_counter)

        // Robolectric records service starts instead of running them; single requires exactly one
        // start of the update service.
        val started = shadowOf(application).allStartedServices
            .single { it.component!!.className == StepCounterAndActivityTrackerAppWidgetUpdateService::class.java.name }
        // Runs the update service's onStartCommand with the recorded intent; the widget text is
        // read only after this.
        Robolectric.buildService(StepCounterAndActivityTrackerAppWidgetUpdateService::class.java, started).create().startCommand(0, 1)

        val text = widgets.getViewFor(widgetId).findViewById<TextView>(R.id.app_widget_steps_count).text
        assertEquals("4321 steps today", text.toString())
    }

    @Test
    fun newStepsFromTheStepCounter_refreshThePlacedWidget() {
        val application = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(application)
        val widgets = shadowOf(AppWidgetManager.getInstance(application))
        val widgetId = widgets.createWidget(StepCounterAndActivityTrackerAppWidgetProvider::class.java, R.layout.app_widget_step_counter)
        val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(sensorManager).addSensor(stepSensor)
        Robolectric.buildService(StepCounterService::class.java).create()
        // Starts recorded so far, such as any from placing the widget, are dropped, so the search
        // below finds only those caused by the sensor events.
        shadowOf(application).clearStartedServices()

        // Two cumulative since-boot readings, 5000 then 5120, are sent; the widget is expected to
        // show 5120 − 5000 = 120, so the first reading acts as the day's baseline.
        for (sinceBoot in floatArrayOf(5000f, 5120f)) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(floatArrayOf(sinceBoot)).build())
        }
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(application).allStartedServices
            .last { it.component!!.className == StepCounterAndActivityTrackerAppWidgetUpdateService::class.java.name }
        Robolectric.buildService(StepCounterAndActivityTrackerAppWidgetUpdateService::class.java, started).create().startCommand(0, 1)

        val text = widgets.getViewFor(widgetId).findViewById<TextView>(R.id.app_widget_steps_count).text
        assertEquals("120 steps today", text.toString())
    }
}
