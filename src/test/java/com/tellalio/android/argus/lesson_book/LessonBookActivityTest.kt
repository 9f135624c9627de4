/*
 * Checks the lessons book end to end against a stub server. A signed-in user whose curriculum
 * started eight days ago opens today's lesson from the plan. The profile then shows the lessons
 * row, and the book it opens lists the lessons so far, grouped by week, with the opened one
 * ticked. Each row opens that lesson's page in the full screen web view. tearDown idles the main
 * looper before clearing the session and stopping the server, so queued work still runs while the
 * server is up.
 */
package com.tellalio.android.argus.lesson_book

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import com.tellalio.android.argus.profile.ProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LessonBookActivityTest {
    /**
     * Port 0 lets the stub server take any free port.
     */
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        shadowOf(Looper.getMainLooper()).idle()
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun aLessonOpenedOnItsDayShowsTheLessonsBookWhichListsTheLessonsByWeekAndOpensThem() {
        val user = PlanTestSupport.signIn(server)
        // A start date eight days back makes today day 9, so nine lessons are listed: seven in
        // week 1 and two in week 2.
        server.store<MutableMap<String, Any>>("plan.curriculums")[user[0] + "/heart_health-1"] = mutableMapOf(
                "curriculumId" to "heart_health-1", "userId" to user[0], "startDate" to LocalDate.now().minusDays(8).toString())
        // Today's lesson (the ninth) is opened from the plan.
        val plan = DiabetesCalendarViewModel(RuntimeEnvironment.getApplication())
        plan.init()
        plan.refresh()
        PlanTestSupport.waitFor { plan.todayDiabetesPlans.value != null }
        // Opens today's lesson, which the book later lists with a tick.
        plan.onLessonItemClick(plan.todayDiabetesPlans.value!![0].getItem()!!, false)

        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        val lessonsRow = profile.get().findViewById<View>(R.id.lessonLayout)
        PlanTestSupport.waitFor { lessonsRow.visibility == View.VISIBLE }
        lessonsRow.performClick()
        val book = Robolectric.buildActivity(LessonBookActivity::class.java, shadowOf(profile.get()).nextStartedActivity).setup()
        val list = (book.get().findViewById<FrameLayout>(R.id.activity_with_fragment_container).getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout
        PlanTestSupport.waitFor { list.childCount > 0 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        assertEquals(listOf("Week 1") + (1..7).map { "Lesson $it" } + listOf("Week 2", "Lesson 8", "Lesson 9 ✓"), rows.map { it.text.toString() })

        rows[2].performClick()
        val page = shadowOf(book.get()).nextStartedActivity
        assertEquals(FullScreenWebViewActivity::class.java.name, page.component!!.className)
        // rows[2] is Lesson 2, since row 0 is the Week 1 header, and its page id is the curriculum
        // id followed by -2.
        assertEquals("heart_health-1-2", page.getParcelableExtra<Uri>("ADDRESS_KEY")!!.getQueryParameter("id"))
        book.destroy()
        profile.destroy()
    }
}
