/*
 * Checks that the day-streak screen counts consecutive days with a food check-in, and that sharing
 * sends a message with that count. Food check-ins are inserted for today, yesterday and three days
 * ago. The sync service handles each recorded start, and once StreakService reports 2 the screen's
 * count and share text are checked.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.widget.Button
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.premium.PremiumTestSupport
import com.tellalio.android.argus.streak.StreakService
import com.tellalio.android.argus.view.XMLTypefaceTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DayStreakActivityTest {

    private val server = PremiumTestSupport.startServer()

    @After
    fun tearDown() {
        server.stop()
        SessionController.setDefaultSession(null)
    }

    @Test
    fun streakCountsTheDaysInARowWithAMealAndIsShared() {
        val app = RuntimeEnvironment.getApplication()
        PremiumTestSupport.signIn(server)
        val store = Robolectric.buildService(CheckInsSyncService::class.java).create()
        // One day in milliseconds, 86,400,000.
        val day = 24 * 3600 * 1000L
        val now = System.currentTimeMillis()
        // The missing entry two days ago ends the run, so today and yesterday give a streak of 2.
        for (timestamp in listOf(now, now - day, now - 3 * day)) {
            CheckinSyncServiceAPI.insertCheckin(app, CheckIn("food", null).apply { primaryValues["timestamp"] = timestamp })
        }
        // Each insert records a service start; the loop feeds every recorded intent to the sync
        // service in order until none are left, with start ids counting from 1.
        generateSequence { shadowOf(app).nextStartedService }.forEachIndexed { i, intent ->
            store.withIntent(intent).startCommand(0, i + 1)
        }
        // runCatching turns a failed streak read into null, so polling goes on until the value is
        // 2.
        PremiumTestSupport.idleUntil { runCatching { StreakService(app).currentStreak }.getOrNull() == 2 }

        val activity = Robolectric.buildActivity(DayStreakActivity::class.java).setup().get()
        PremiumTestSupport.idleUntil { activity.findViewById<XMLTypefaceTextView>(R.id.streakCount).text.isNotEmpty() }
        assertEquals("2", activity.findViewById<XMLTypefaceTextView>(R.id.streakCount).text.toString())

        activity.findViewById<Button>(R.id.sharenews).performClick()
        // The share button starts a chooser, and the send intent carrying the text is its
        // EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("I have logged my meals 2 days in a row!", shared.getStringExtra(Intent.EXTRA_TEXT))
    }
}
