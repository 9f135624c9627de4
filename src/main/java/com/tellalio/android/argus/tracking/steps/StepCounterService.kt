package com.tellalio.android.argus.tracking.steps

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import com.tellalio.android.argus.settings.StepSettingsHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Counts today's steps from the phone's step counter sensor and keeps them in the
 * "StepCounterService" preferences (STEPS_TODAY_COUNT_KEY), where the step notification reads them.
 */
class StepCounterService : Service(), SensorEventListener {

    private lateinit var sensorManager: SensorManager
    private val notificationManager by lazy { StepsNotificationManager(this, NOTIFICATION_ID) }

    override fun onCreate() {
        super.onCreate()
        showNotification()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onDestroy() {
        sensorManager.unregisterListener(this)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** The sensor counts steps since boot: today's steps are the count less the count at today's first reading. */
    override fun onSensorChanged(event: SensorEvent) {
        val sinceBoot = event.values[0].toLong()
        val preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        var base = preferences.getLong(BASE_COUNT_KEY, -1)
        if (preferences.getString(DAY_KEY, null) != today || base < 0 || sinceBoot < base) {
            base = sinceBoot
        }
        preferences.edit()
                .putString(DAY_KEY, today)
                .putLong(BASE_COUNT_KEY, base)
                .putInt(STEPS_TODAY_COUNT_KEY, (sinceBoot - base).toInt())
                .apply()
        showNotification()
    }

    /** The ongoing notification with today's steps, while the user keeps it on. */
    private fun showNotification() {
        if (StepSettingsHelper.isStepNotificationEnabled()) {
            notificationManager.showNotification(StepSettingsHelper.isStepCountingEnabled(), "")
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    companion object {
        const val PREFERENCES_NAME = "StepCounterService"
        const val STEPS_TODAY_COUNT_KEY = "STEPS_TODAY_COUNT_KEY"
        private const val DAY_KEY = "day"
        private const val BASE_COUNT_KEY = "base_count"
        const val NOTIFICATION_ID = 1001

        /** Starts the service; [restart] stops a running one first. */
        @JvmStatic
        fun startStepCounter(context: Context, restart: Boolean) {
            val intent = Intent(context, StepCounterService::class.java)
            if (restart) {
                context.stopService(intent)
            }
            context.startService(intent)
        }
    }
}
