/*
 * Robolectric tests for GetStartedActivity, each run against its own stub server. Every test signs
 * in and seeds the profile with a calories goal of 1850. The screen is started through
 * GetStartedActivity.start from a plain caller activity, and then built from the intent that the
 * caller's shadow recorded. The tests check the shown daily budget and the move to
 * NutritionActivity, the flag set that makes the button just finish the screen, and the path to
 * CholesterolActivity, whose saved limit joins the existing goals.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import com.tellalio.android.instantheartrate.activity.CholesterolActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class GetStartedActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh server, which
     * tearDown stops.
     */
    private val server = StubServer.start(0)
    private lateinit var caller: Activity

    @Before
    fun setUp() {
        PlanTestSupport.signIn(server)
        // The 1850 goal is what the first test expects to see as "1850" and as "1,850 kcal", and
        // what the third test expects to still find next to the cholesterol limit.
        TestProfileRepositoryImpl.updateUser(UserProfile().apply { goals = mapOf("calories" to 1850.0) })
        // A bare activity whose only job is to call start, so that its shadow holds the intent
        // that screen() then uses.
        caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Clearing the default session keeps the sign-in from one test out of the next.
        SessionController.setDefaultSession(null)
        server.stop()
    }

    /**
     * Call this only after a start call: it takes the next started intent off the caller's shadow
     * queue, so a second call without a new start finds none.
     */
    private fun screen() = Robolectric.buildActivity(GetStartedActivity::class.java, shadowOf(caller).nextStartedActivity).setup()

    @Test
    fun showsTheDailyBudgetAndOpensTheNutritionScreen() {
        GetStartedActivity.start(caller, false)
        val controller = screen()
        val screen = controller.get()
        // The labels are filled asynchronously, so the test waits for text before it compares.
        PlanTestSupport.waitFor { screen.findViewById<TextView>(R.id.lblCalories).text.isNotEmpty() }
        assertEquals("1850", screen.findViewById<TextView>(R.id.lblCalories).text.toString())
        assertEquals("Your daily goal is 1,850 kcal", screen.findViewById<TextView>(R.id.lblCalorieDescription).text.toString())
        screen.findViewById<Button>(R.id.getstartedbtn).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(NutritionActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(CaloriesManager.CREATE_CHECKIN_IF_NOT_EXISTS, false))
        // After the click, the screen also reports this result code to its caller.
        assertEquals(10001, shadowOf(screen).resultCode)
        controller.destroy()
    }

    @Test
    fun editModeJustClosesWithTheResult() {
        // With the second argument true, the click starts no other screen and only finishes this
        // one.
        GetStartedActivity.start(caller, true, false, false, false)
        val controller = screen()
        controller.get().findViewById<Button>(R.id.getstartedbtn).performClick()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }

    @Test
    fun fromTheHeartRateAppTheNextStepKeepsTheCholesterolLimit() {
        // With these flags the button reads "Next" and opens CholesterolActivity instead of the
        // nutrition screen.
        GetStartedActivity.start(caller, false, true, true, false)
        val controller = screen()
        val button = controller.get().findViewById<Button>(R.id.getstartedbtn)
        assertEquals("Next", button.text.toString())
        button.performClick()
        val limits = Robolectric.buildActivity(CholesterolActivity::class.java, shadowOf(controller.get()).nextStartedActivity).setup()
        val fields = limits.get().findViewById<ViewGroup>(R.id.planLogFields)
        // Only the first field is visible and used, so it is the one that gets the limit.
        assertEquals(View.GONE, fields.getChildAt(1).visibility)
        (fields.getChildAt(0) as EditText).setText("250")
        limits.get().findViewById<View>(R.id.planLogSave).performClick()
        // Saving runs asynchronously, so the test waits for the screen to finish before it reads
        // the profile.
        PlanTestSupport.waitFor { limits.get().isFinishing }
        val goals = TestProfileRepositoryImpl.getUser().blockingGet().goals
        // Map equality shows that the calories goal survives when the cholesterol limit of 250 is
        // added.
        assertEquals(mapOf("calories" to 1850.0, "cholesterol" to 250.0), goals)
        limits.destroy()
        controller.destroy()
    }
}
