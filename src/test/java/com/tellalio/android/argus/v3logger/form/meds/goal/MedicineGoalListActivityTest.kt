/*
 * Signs in against a stub server and saves one medicine check-in stamped earlier than a fixed
 * time. It then opens the medicine list screen through its start method for that time. The test
 * checks that the screen's summary counts that dose, and that a medicine typed into the form and
 * saved is stored with the screen's time.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class MedicineGoalListActivityTest {
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        // Clearing the default session keeps this test's signed-in session out of later tests.
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun showsTheDaysDosesAndLogsOneMore() {
        PlanTestSupport.signIn(server)
        val time = 1_700_000_000_000
        // The check-in's timestamp is below time, so it belongs to the period the screen is opened
        // for and shows up in the summary.
        PlanTestSupport.save(CheckIn("medicine", null).apply { primaryValues["note"] = "Metformin"; primaryValues["timestamp"] = time - 3_600_000 })
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        MedicineGoalListActivity.start(caller, time)
        // start only asks caller to launch the screen, so the intent it started is taken from the
        // shadow and used to build the screen, carrying start's extras.
        val screen = Robolectric.buildActivity(MedicineGoalListActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val fields = screen.findViewById<ViewGroup>(R.id.planLogFields)
        // The fields fill in asynchronously, so the test waits until the first child has text
        // before reading it.
        PlanTestSupport.waitFor { (fields.getChildAt(0) as TextView).text.isNotEmpty() }
        assertEquals("1 dose logged\nMetformin", (fields.getChildAt(0) as TextView).text.toString())

        (fields.getChildAt(1) as EditText).setText("Aspirin")
        screen.findViewById<View>(R.id.planLogSave).performClick()
        // The save only reaches the stored list once the store has run. single then fails unless
        // exactly one entry has the note Aspirin.
        PlanTestSupport.runStore()
        val aspirin = PlanTestSupport.stored("medicine").single { it.note == "Aspirin" }
        // The new entry takes the time the screen was opened for, not the clock's current time.
        assertEquals(time, aspirin.timeStamp)
    }
}
