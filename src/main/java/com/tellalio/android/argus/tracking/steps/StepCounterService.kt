package com.tellalio.android.argus.tracking.steps

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import com.google.android.gms.fitness.data.Field
import com.tellalio.android.argus.app_widgets.StepCounterAndActivityTrackerAppWidgetProvider
import com.tellalio.android.argus.googlefit.RecordingGoogleFitStepCounter
import com.tellalio.android.argus.googlefit.RecordingGoogleFitStepCounterImpl
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.utils.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Counts today's steps from the chosen source, the phone's step counter sensor or Google Fit's daily
 * total, and keeps them in the "StepCounterService" preferences (STEPS_TODAY_COUNT_KEY), where the
 * step notification and the step widget read them.
 */
class StepCounterService : Service(), SensorEventListener {

    private lateinit var sensorManager: SensorManager
    private val notificationManager by lazy { StepsNotificationManager(this, NOTIFICATION_ID) }
    private val googleFitStepCounter: RecordingGoogleFitStepCounter by lazy { RecordingGoogleFitStepCounterImpl(this) }
    private val disposables = CompositeDisposable()

    /** The step source chosen in the settings or on the Google Fit sync screen; turning Google Fit off ends its recording. */
    private val stepCountingMethodReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra("googleFit", false)) readGoogleFitSteps()
            else disposables.add(googleFitStepCounter.unsubscribe().subscribe({}, { Log.e(LOG_TAG, it) }))
        }
    }

    override fun onCreate() {
        super.onCreate()
        showNotification()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
        val filter = IntentFilter(ACTION_STEP_COUNTING_METHOD_CHANGED)
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(stepCountingMethodReceiver, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(stepCountingMethodReceiver, filter)
    }

    override fun onDestroy() {
        sensorManager.unregisterListener(this)
        unregisterReceiver(stepCountingMethodReceiver)
        disposables.dispose()
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The sensor counts steps since boot: each reading adds the steps since the last one to today's
     * count (after a reboot the sensor counts from 0 again, so all its steps are new). With Google
     * Fit chosen, its daily total is today's count.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val sinceBoot = event.values[0].toLong()
        val preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val last = preferences.getLong(LAST_COUNT_KEY, -1)
        var steps = preferences.getInt(STEPS_TODAY_COUNT_KEY, 0)
        if (preferences.getString(DAY_KEY, null) != today || last < 0) {
            steps = 0
        } else {
            steps += (if (sinceBoot < last) sinceBoot else sinceBoot - last).toInt()
        }
        preferences.edit()
                .putString(DAY_KEY, today)
                .putLong(LAST_COUNT_KEY, sinceBoot)
                .apply()
        if (SharedPreferencesHelper.isUseGoogleFit()) readGoogleFitSteps() else saveSteps(steps)
    }

    /** Read once this event has reached Google Fit's recording too. */
    private fun readGoogleFitSteps() {
        disposables.add(googleFitStepCounter.readDailyStepTotal()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ saveSteps(it.dataPoints.firstOrNull()?.getValue(Field.FIELD_STEPS)?.asInt() ?: 0) },
                        { Log.e(LOG_TAG, it) }))
    }

    /** Keeps today's steps, shows them in the notification and refreshes the step widget. */
    private fun saveSteps(steps: Int) {
        getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(STEPS_TODAY_COUNT_KEY, steps).apply()
        showNotification()
        sendBroadcast(Intent(this, StepCounterAndActivityTrackerAppWidgetProvider::class.java)
                .setAction(StepCounterAndActivityTrackerAppWidgetProvider.INTENT_ACTION_FORCE_REFRESH))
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
        private const val LAST_COUNT_KEY = "last_count"
        private const val ACTION_STEP_COUNTING_METHOD_CHANGED = "com.tellalio.android.argus.service_step_counting_method_changed"
        private const val LOG_TAG = "StepCounterService"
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
