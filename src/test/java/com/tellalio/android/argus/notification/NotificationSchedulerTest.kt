/*
 * Checks daily reminder scheduling with Robolectric by requesting a time of day five minutes in
 * the past. It then reads the alarm back from the shadow AlarmManager and checks its first trigger
 * and repeat interval. It also checks the receiver class, id and title carried by the broadcast
 * intent.
 */
package com.tellalio.android.argus.notification

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NotificationSchedulerTest {

    /**
     * A receiver that does nothing, so the scheduled intent has a concrete component class to
     * match.
     */
    class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    @Test
    fun aTimeAlreadyPassedTodayIsScheduledDailyFromTomorrowWithTheReminderText() {
        val context = RuntimeEnvironment.getApplication()
        // Five minutes back means today's slot has passed: at 10:00 the request is for 09:55, so a
        // trigger later than now can only be tomorrow's.
        val past = Calendar.getInstance().apply { add(Calendar.MINUTE, -5) }
        NotificationScheduler.setReminder(context, Receiver::class.java,
                past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), 2, "Come back")

        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(Receiver::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("ID", 0))
        assertEquals("Come back", intent.getStringExtra("Title"))
    }
}
