/*
 * Writes a real 40×30 JPEG and starts FoodPhotoActivity for it through the start method under the
 * "lunch" meal. It checks that the preview decodes to the right width, then enters a name and
 * calories and saves. It then verifies that the stored food check-in lists the food under lunch,
 * totals 300, and keeps the photo's file URI under the same meal key.
 */
package com.tellalio.android.argus.calories.classify

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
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
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FoodPhotoActivityTest {
    /**
     * A fresh server for each test instance, stopped in tearDown.
     */
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    /** Real pixels, as the start command draws them: the photo file is decoded for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theNamedFoodJoinsTheMealOfTodayWithItsPhoto() {
        PlanTestSupport.signIn(server)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val photo = File(caller.cacheDir, "meal.jpg")
        // Compressed at quality 90; the width of 40 is checked after the screen decodes the file.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // "lunch" is the meal key that later indexes both the meals and the photos map.
        FoodPhotoActivity.start(caller, photo, null, "lunch", arrayListOf(), null, true, true, true, false)
        val controller = Robolectric.buildActivity(FoodPhotoActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        val fields = controller.get().findViewById<ViewGroup>(R.id.planLogFields)
        // The first child of the fields holds the image; a decoded width of 40 shows that the file
        // itself was read, which needs the native graphics mode.
        assertEquals(40, ((fields.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap.width)
        (fields.getChildAt(1) as EditText).setText("Soup")
        (fields.getChildAt(2) as EditText).setText("300")
        controller.get().findViewById<View>(R.id.planLogSave).performClick()
        // Saving is asynchronous, so the test waits for the screen to finish before it reads the
        // store.
        PlanTestSupport.waitFor { controller.get().isFinishing }
        PlanTestSupport.runStore()
        val day = PlanTestSupport.stored("food").single()
        assertEquals(listOf("Soup"), CaloriesManager.getMeals(day)["lunch"]!!.map { it.name })
        assertEquals(300.0, day.value, 0.0)
        // The photo is kept as a file URI string, keyed by meal, inside the "photos" entry of the
        // primary values.
        assertEquals(Uri.fromFile(photo).toString(), (day.primaryValues["photos"] as Map<*, *>)["lunch"])
        controller.destroy()
    }
}
