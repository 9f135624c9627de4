/*
 * Opens the reminder prompt and checks the alarm that each answer schedules. For yes, the test
 * follows the chain by hand. The single alarm's PendingIntent targets NotificationPublisher.
 * Calling its onReceive with that intent posts notification 1, whose content intent opens
 * MainActivity on page 2. For not now, only the alarm intent's notification id and title extras
 * are read.
 */
package com.tellalio.android.argus.main_menu

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.tellalio.android.argus.R
import com.tellalio.android.argus.notification.NotificationPublisher
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationPopUpActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun yesSetsADailyReminderWhoseAlarmPostsTheNotificationThatOpensThePlan() {
        // Set before the popup is built, so the code reached from it sees the test application.
        ApplicationContextProvider.setApplicationContext(app)
        val popup = Robolectric.buildActivity(NotificationPopUpActivity::class.java).setup().get()
        popup.findViewById<View>(R.id.yesPlease).performClick()
        assertTrue(popup.isFinishing)
        assertTrue(ProjectPreferencesImpl().containsReminderTime())

        // single() fails unless exactly one alarm is scheduled, and the daily interval shows that
        // it repeats.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(NotificationPublisher::class.java.name, fired.component!!.className)

        // The alarm is fired by hand: its saved intent goes straight to the receiver.
        NotificationPublisher().onReceive(app, fired)
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1)
        assertEquals(app.getString(R.string.day_1_notification_msg), shadowOf(notification).contentText)
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        // getIntExtra falls back to 0, so a 2 means the notification really asks for pager page 2.
        assertEquals(2, opens.getIntExtra("PagerPosition", 0))
    }

    @Test
    fun notNowRemindsWithTheSecondDayMessage() {
        ApplicationContextProvider.setApplicationContext(app)
        val popup = Robolectric.buildActivity(NotificationPopUpActivity::class.java).setup().get()
        popup.findViewById<View>(R.id.notNow).performClick()
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        val fired = shadowOf(alarm.operation).savedIntent
        // Not now schedules notification id 2 with the day_7 message in the TITLE extra, whereas
        // yes leads to notification 1.
        assertEquals(2, fired.getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0))
        assertEquals(app.getString(R.string.day_7_notification_msg), fired.getStringExtra(NotificationPublisher.TITLE))
    }
}
