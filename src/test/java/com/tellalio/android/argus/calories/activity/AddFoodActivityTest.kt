/*
 * Checks that foods logged for one day add up into a single food check-in. Two foods are entered
 * through the add-food screen for the same timestamp, and each is saved and allowed to finish. The
 * stored day must total their calories and list their names.
 */
package com.tellalio.android.argus.calories.activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tellalio.android.argus.R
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
class AddFoodActivityTest {
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun eachFoodAddsItsCaloriesToTheDaysFoodCheckIn() {
        PlanTestSupport.signIn(server)
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A fragment with no view, hosted by the caller, because AddFoodActivity.start launches
        // from a fragment.
        val fragment = Fragment()
        caller.supportFragmentManager.beginTransaction().add(fragment, "plan").commitNow()
        for ((food, kcal) in listOf("Apple" to "95", "Toast" to "120")) {
            // Both foods use the same timestamp, so they fall on one day and must merge into one
            // check-in.
            AddFoodActivity.start(fragment, 1_700_000_000_000)
            val screen = Robolectric.buildActivity(AddFoodActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
            val fields = screen.findViewById<ViewGroup>(R.id.planLogFields)
            (fields.getChildAt(0) as EditText).setText(food)
            (fields.getChildAt(1) as EditText).setText(kcal)
            screen.findViewById<View>(R.id.planLogSave).performClick()
            PlanTestSupport.waitFor { screen.isFinishing }
            PlanTestSupport.runStore()
        }
        // 95 + 120 gives 215 calories, and the names are joined in entry order with a comma and a
        // space.
        val day = PlanTestSupport.stored("food").single()
        assertEquals(215.0, day.value, 0.0)
        assertEquals("Apple, Toast", day.note)
    }
}
