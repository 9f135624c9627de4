package com.tellalio.android.instantheartrate.restingHeartRateLogging

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.instantheartrate.InstantHeartRateFragment

/**
 * A resting heart-rate session started from the plan calendar: while it runs, the next
 * measurement on the measure page is saved with the "resting" tag; when it is saved the session
 * ends and the calendar is told to refresh.
 */
class CalendarRestingHeartRateLoggingUseCase private constructor() {

    private var started = false
    private var measurementPending = false

    fun start(activity: Activity) {
        started = true
        measurementPending = false
    }

    fun isStarted() = started

    fun isMeasurementPending() = measurementPending

    /**
     * The measure page is shown during the session (its host has started the fragment's
     * measurement): that measurement is the resting one.
     */
    fun startMeasurement(fragment: InstantHeartRateFragment) {
        measurementPending = true
    }

    fun provideTags(): List<String> = if (started) listOf(RESTING_TAG) else emptyList()

    /** The resting measurement was saved: the session ends and the calendar refreshes. */
    fun onMeasured(activity: Activity) {
        end()
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("checkin"))
    }

    fun end() {
        started = false
        measurementPending = false
    }

    companion object {
        const val RESTING_TAG = "resting"
        private val INSTANCE = CalendarRestingHeartRateLoggingUseCase()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
