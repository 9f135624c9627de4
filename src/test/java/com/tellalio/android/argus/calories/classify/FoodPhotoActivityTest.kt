package com.tellalio.android.argus.calories.classify

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FoodPhotoActivityTest {
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun theNamedFoodJoinsTheMealOfTodayWithItsPhoto() {
        PlanTestSupport.signIn(server)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val photo = File(caller.cacheDir, "meal.jpg")
        FoodPhotoActivity.start(caller, photo, null, "lunch", arrayListOf(), null, true, true, true, false)
        val controller = Robolectric.buildActivity(FoodPhotoActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        val fields = controller.get().findViewById<ViewGroup>(R.id.planLogFields)
        (fields.getChildAt(1) as EditText).setText("Soup")
        (fields.getChildAt(2) as EditText).setText("300")
        controller.get().findViewById<View>(R.id.planLogSave).performClick()
        PlanTestSupport.waitFor { controller.get().isFinishing }
        PlanTestSupport.runStore()
        val day = PlanTestSupport.stored("food").single()
        assertEquals(listOf("Soup"), CaloriesManager.getMeals(day)["lunch"]!!.map { it.name })
        assertEquals(300.0, day.value, 0.0)
        assertEquals(Uri.fromFile(photo).toString(), (day.primaryValues["photos"] as Map<*, *>)["lunch"])
        controller.destroy()
    }
}
