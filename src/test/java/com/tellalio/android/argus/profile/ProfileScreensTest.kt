/*
 * Drives the profile screen under Robolectric against a local stub server. The test signs a user
 * in, renames that user in the server's store, starts the screen the way another activity would,
 * waits for the stored name to appear, and then checks which activity each of three rows starts.
 * tearDown clears the session and stops the server so no later test sees either.
 */
package com.tellalio.android.argus.profile

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import com.tellalio.android.argus.v3logger.form.meds.goal.MedicineGoalListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * freshly started server.
     */
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun theProfileShowsTheUsersNameAndItsRowsOpenTheirScreens() {
        val user = PlanTestSupport.signIn(server)
        server.store<MutableMap<String, Any>>("users")[user[0]]!!["name"] = "Ada Lovelace"
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ProfileActivity.start(caller)
        // start only records an intent on the caller's shadow. The test builds the activity from
        // that recorded intent, so any extras that start adds reach the screen.
        val controller = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        val screen = controller.get()
        // The name reaches the screen after a server call, so the test polls until the view shows
        // the value stored above instead of asserting at once.
        PlanTestSupport.waitFor { screen.findViewById<TextView>(R.id.userprofile_name).text == "Ada Lovelace" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.profileView).visibility)

        screen.findViewById<View>(R.id.goalLayout).performClick()
        val goals = shadowOf(screen).nextStartedActivity
        assertEquals(ProfileGoalsActivity::class.java.name, goals.component!!.className)
        // The goals screen is opened on page 3; a missing extra would read as the default 0 and
        // fail here.
        assertEquals(3, goals.getIntExtra("PAGE_KEY", 0))
        screen.findViewById<View>(R.id.medicationLayout).performClick()
        // The main looper is drained before reading the medication row's started activity, so work
        // the click posted has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MedicineGoalListActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.findViewById<View>(R.id.reminderLayout).performClick()
        assertEquals(ReminderSettingsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Destroying the screen here ends it before tearDown stops the server.
        controller.destroy()
    }
}
