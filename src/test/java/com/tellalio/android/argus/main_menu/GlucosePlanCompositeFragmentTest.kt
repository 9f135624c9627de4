/*
 * Runs the plan tab's composite fragment inside a plain host, against a local stub server with a
 * signed-in user. It reads the calendar list through the adapter's data items and checks the
 * seven-row layout. It marks a goal complete through a saved check-in and a local broadcast, then
 * clicks rows to see which screen or host callback each one opens. setUp signs in before each
 * test, and tearDown destroys the host before it clears the session and stops the server.
 */
package com.tellalio.android.argus.main_menu

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging.RestingHeartRateOwner
import com.tellalio.android.argus.v3logger.LoggingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class GlucosePlanCompositeFragmentTest {

    /** The plan tab's host, as MainActivity is: it measures resting heart rate when asked. */
    class Host : AppCompatActivity(), RestingHeartRateOwner {
        /**
         * Counts the calls so that a row click asking the host to measure can be checked. Each
         * test instance builds a new Host, so the count starts at zero.
         */
        var restingHeartRateRequests = 0
        override fun startRestingHeartRateLoggingFromCalendar() {
            restingHeartRateRequests++
        }
    }

    private lateinit var server: StubServer
    private val host = Robolectric.buildActivity(Host::class.java)

    @Before
    fun setUp() {
        server = StubServer.start(0)
        PlanTestSupport.signIn(server)
    }

    @After
    fun tearDown() {
        // Ends the screen, which drops the plan loads still under way.
        host.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        SessionController.setDefaultSession(null)
        server.stop()
    }

    /**
     * Unwraps each adapter entry to its data item, in position order. A missing adapter or a null
     * entry throws, so the test fails rather than skipping a row.
     */
    private fun RecyclerView.rows() = (0 until adapter!!.itemCount).map {
        (adapter as com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarAdapter).getItem(it)!!.getItem()!!
    }

    private fun RecyclerView.click(row: Int) {
        // Scrolling first gets the row laid out, so that a view holder exists for it. The first
        // idle runs that layout, and the second runs whatever the click posts to the main thread.
        scrollToPosition(row)
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePlanShowsTheDaysLessonAndGoalsAndItsRowsOpenTheirScreens() {
        // Shadows the controller field with the activity itself. setup() creates, starts and
        // resumes the host.
        val host = host.setup().get()
        host.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, GlucosePlanCompositeFragment.newInstance()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.diabetesPlans)
        // Polls the row count instead of checking once, because the rows appear only after the
        // plan load finishes.
        PlanTestSupport.waitFor { list.adapter?.itemCount == 7 }
        val rows = list.rows()
        assertEquals(listOf(DiabetesDataItemType.LESSON) + List(5) { DiabetesDataItemType.GOAL } + DiabetesDataItemType.SETUP,
                rows.map { it.getType() })
        assertEquals("Lesson 1", rows[0].title)
        assertFalse(rows[1].completed)

        // A glucose check-in logged today completes the glucose goal once the plan hears of it.
        PlanTestSupport.save(CheckIn("glucose", null).apply { value = 110.0 })
        // The saved check-in changes nothing on screen until this "checkin" action reaches the
        // fragment. waitFor then polls, because row 1 turns completed only later.
        LocalBroadcastManager.getInstance(host).sendBroadcast(Intent("checkin"))
        PlanTestSupport.waitFor { list.rows().getOrNull(1)?.completed == true }
        assertEquals(DiabetesDataItemSubType.GLUCOSE, list.rows()[1].getSubType())

        list.click(1)
        val logging = shadowOf(host).nextStartedActivity
        assertEquals(LoggingActivity::class.java.name, logging.component!!.className)
        // getLongExtra returns the default 0 when the extra is missing, so a positive value proves
        // the logging screen was given a timestamp.
        assertTrue(logging.getLongExtra("timestamp", 0) > 0)

        // Row 5 is the last of the five goals. Clicking it starts no activity; it calls the host's
        // RestingHeartRateOwner method once.
        list.click(5)
        assertEquals(1, host.restingHeartRateRequests)

        list.click(0)
        val lesson = shadowOf(host).nextStartedActivity
        assertEquals(FullScreenWebViewActivity::class.java.name, lesson.component!!.className)
        val page = lesson.getParcelableExtra<Uri>("ADDRESS_KEY")!!
        // The lesson page is the server's base URL with its trailing slash trimmed, plus
        // /curriculums/. Cutting at '?' ignores the query, and the lesson id is then read from the
        // id parameter.
        assertEquals(server.url().trimEnd('/') + "/curriculums/", page.toString().substringBefore('?'))
        assertEquals("heart_health-1-1", page.getQueryParameter("id"))
        // Opening the lesson also marks row 0 completed, but not at once, hence the wait.
        PlanTestSupport.waitFor { list.rows()[0].completed }
    }
}
