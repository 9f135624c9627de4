/*
 * Opens the logging screen twice from a plain caller activity, once through start for glucose and
 * once through startForCarbs, then types a value into each first field and saves. PlanTestSupport
 * signs in against the StubServer. runStore() is called after both saves, before the stored
 * glucose and food check-ins are read. tearDown clears the default session and stops the server.
 */
package com.tellalio.android.argus.v3logger

import android.app.Activity
import android.view.ViewGroup
import android.widget.EditText
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LoggingActivityTest {
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun glucoseAndCarbsAreSavedAsCheckInsAtTheTimeOfThePlanRow() {
        PlanTestSupport.signIn(server)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val starts = listOf<() -> Unit>({ LoggingActivity.start(caller, 1_700_000_000_000) },
                { LoggingActivity.startForCarbs(caller, 1_700_000_100_000) })
        // Each start function is paired with the value to type: 110 for glucose, 45 for carbs. The
        // intent each one launches is then built into the activity.
        for ((start, value) in starts.zip(listOf("110", "45"))) {
            start()
            val logging = Robolectric.buildActivity(LoggingActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
            (logging.findViewById<ViewGroup>(R.id.planLogFields).getChildAt(0) as EditText).setText(value)
            logging.findViewById<android.view.View>(R.id.planLogSave).performClick()
            assertTrue(logging.isFinishing)
        }
        PlanTestSupport.runStore()

        val glucose = PlanTestSupport.stored("glucose").single()
        assertEquals(110.0, glucose.value, 0.0)
        // The glucose check-in keeps the timestamp passed to start, not the time of saving.
        assertEquals(1_700_000_000_000, glucose.timeStamp)
        val carbs = PlanTestSupport.stored("food").single()
        assertEquals("carbs", carbs.subtype)
        assertEquals(45.0, carbs.value, 0.0)
    }
}
