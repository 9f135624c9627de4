/*
 * Walks CalendarRestingHeartRateLoggingUseCase through one resting session. It has no tags before
 * start and the "resting" tag while a measurement is pending. After onMeasured both state flags
 * are cleared and exactly one local "checkin" broadcast has been sent. A receiver registered on
 * LocalBroadcastManager counts those broadcasts.
 */
package com.tellalio.android.instantheartrate.restingHeartRateLogging

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.instantheartrate.InstantHeartRateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarRestingHeartRateLoggingUseCaseTest {

    @Test
    fun restingSessionTagsTheMeasurementAndEndsWithACalendarRefresh() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val useCase = CalendarRestingHeartRateLoggingUseCase.getInstance()
        var refreshes = 0
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { refreshes++ }
        }, IntentFilter("checkin"))

        assertEquals(emptyList<String>(), useCase.provideTags())
        useCase.start(activity)
        // A fresh fragment is enough to make the measurement pending; no frames are fed to it.
        useCase.startMeasurement(InstantHeartRateFragment.newInstance(false))
        assertTrue(useCase.isMeasurementPending())
        assertEquals(listOf("resting"), useCase.provideTags())

        useCase.onMeasured(activity)
        // LocalBroadcastManager.sendBroadcast queues delivery on the main looper, so refreshes
        // stays 0 until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(useCase.isStarted())
        assertFalse(useCase.isMeasurementPending())
        // Exactly one refresh is expected, so announcing the finished session twice fails here.
        assertEquals(1, refreshes)
    }
}
