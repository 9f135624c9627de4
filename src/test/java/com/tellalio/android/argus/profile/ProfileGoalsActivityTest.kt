/*
 * Tests the goals pager and the medication goal form against a StubServer, with a freshly created
 * user signed in. setUp starts the server and saves its URL as the server address. goals reads
 * that user's saved goals map from the server store, and waitFor polls a condition while idling
 * the main looper, so the tests can wait for saves made on other threads. Each test opens
 * ProfileGoalsActivity at a page through the PAGE_KEY extra, or opens the medicine form directly,
 * and checks what reaches the server and what opens next.
 */
package com.tellalio.android.argus.profile

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.SeekBar
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.argus.v3logger.form.meds.goal.AddOrEditGoalMedicineActivity
import com.tellalio.android.argus.v3logger.form.meds.goal.MedicineGoalListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AccountRoutes
import stubserver.StubServer

/** The goal pages and the medication goal form against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileGoalsActivityTest {
    private lateinit var server: StubServer
    private lateinit var userId: String

    @Before
    fun setUp() {
        server = StubServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        // Requests in these tests reach the local server through this saved address.
        SecretSettingsPreferences.getInstance(app).serverUri = Uri.parse(server.url())
        val user = AccountRoutes.createUser(server, "goals@example.com")
        userId = user[0]
        SessionController.setDefaultSession(Session(user[0], user[1]))
    }

    @After
    fun tearDown() = server.stop()

    @Suppress("UNCHECKED_CAST")
    private fun goals() = server.store<Map<String, Any?>>("users")[userId]!!["goals"] as Map<String, Double>?

    private fun waitFor(condition: () -> Boolean) {
        // Runs up to 250 rounds of a 20 ms sleep and a looper idle, about 5 seconds. It returns
        // early once the condition holds; otherwise it just stops and leaves the next assertion to
        // fail.
        for (i in 0 until 250) {
            if (condition()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun open(page: Int): ProfileGoalsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileGoalsActivity::class.java).putExtra("PAGE_KEY", page)
        return Robolectric.buildActivity(ProfileGoalsActivity::class.java, intent).setup().get()
    }

    @Test
    fun theMealsGoalIsSavedAsTheBarMoves() {
        val activity = open(0)
        // Setting the progress counts as moving the bar, and the value must reach the server as
        // the meals calorie goal, stored as a double.
        activity.findViewById<SeekBar>(R.id.seekBar).progress = 1800
        waitFor { goals()?.get("consumedcalories-meals") == 1800.0 }

        assertEquals(1800.0, goals()!!["consumedcalories-meals"]!!, 0.0)
    }

    @Test
    fun medicationCanBeSkippedOrAddedAsAGoal() {
        val activity = open(1)
        val pager = activity.findViewById<ViewPager>(R.id.goalsPager)
        activity.findViewById<android.view.View>(R.id.addMedicationLayout).performClick()
        assertEquals(AddOrEditGoalMedicineActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Skipping medication on page 1 must move the pager to page 2.
        activity.findViewById<android.view.View>(R.id.noTrackMedicine).performClick()
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun nextOnTheLastPageSavesTheDefaultStepsGoalAndCloses() {
        val activity = open(2)
        activity.findViewById<android.view.View>(R.id.goalsNext).performClick()
        waitFor { goals()?.get("steps") != null }

        // With nothing entered, the expected steps goal is 7000, and pressing next on the last
        // page must finish the activity.
        assertEquals(7000.0, goals()!!["steps"]!!, 0.0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun afterARotationNextSavesTheShownStepsGoal() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileGoalsActivity::class.java).putExtra("PAGE_KEY", 2)
        // recreate rebuilds the activity as a rotation would; the restored page must still save
        // the steps goal.
        val activity = Robolectric.buildActivity(ProfileGoalsActivity::class.java, intent).setup().recreate().get()
        activity.findViewById<android.view.View>(R.id.goalsNext).performClick()
        waitFor { goals()?.get("steps") != null }

        assertEquals(7000.0, goals()!!["steps"]!!, 0.0)
    }

    @Test
    fun aMedicationGoalIsSavedLoggedAndListed() {
        val goalForm = Robolectric.buildActivity(AddOrEditGoalMedicineActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AddOrEditGoalMedicineActivity::class.java)
                .putExtra("OPEN_LIST_KEY", true)).setup().get()
        goalForm.findViewById<EditText>(R.id.medicineName).setText("Metformin")
        goalForm.findViewById<EditText>(R.id.dosage).setText("2")
        goalForm.findViewById<android.view.View>(R.id.saveMedicine).performClick()
        waitFor { goalForm.isFinishing }

        @Suppress("UNCHECKED_CAST")
        val item = server.store<Map<String, Map<String, Any?>>>("profile.glucoseItems")[userId]!!.values.single()
        // The entered dosage text must be stored as the number 2.0, with a fixed dosage type and
        // tracking as a goal turned on.
        assertEquals(listOf("Metformin", 2.0, "Fixed", true), listOf(item["name"], item["dosage"], item["dosage_type"], item["track_as_goal"]))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var checkIn: CheckIn? = null
        waitFor {
            // The elvis keeps the first check-in found, since each nextStartedService call
            // consumes one started service.
            checkIn = checkIn ?: app.nextStartedService?.getParcelableExtra(CheckInsSyncService.EXTRA_CHECK_IN)
            checkIn != null
        }
        assertEquals("Metformin", checkIn!!.note)
        assertEquals(MedicineGoalListActivity::class.java.name, shadowOf(goalForm).nextStartedActivity.component!!.className)
    }
}
