/*
 * Tests the Camera2BasicFragment that NutritionActivity hosts, with camera permission granted and
 * a session signed in on a stub server. setUp requires the activity to hold exactly one fragment
 * and takes that one. The tests call the picture callback directly, cycle the flash button, follow
 * the search button to AddFoodActivity and feed its result back so that the food is stored in
 * today's check-in, and show a remote app-settings text to a free user. The field helper reads
 * private state by reflection so a test can wait for the presenter's check-in.
 */
package com.tellalio.android.argus.calories.camera

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.calories.activity.NutritionActivity
import com.tellalio.android.argus.calories.classify.FoodPhotoActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.settings.VersionRetriever
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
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
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Camera2BasicFragmentTest {
    private val server = StubServer.start(0)
    private lateinit var controller: ActivityController<NutritionActivity>
    private lateinit var fragment: Camera2BasicFragment

    @Before
    fun setUp() {
        PlanTestSupport.signIn(server)
        // Granted before the activity is built, because the fragment is created during setup().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        controller = Robolectric.buildActivity(NutritionActivity::class.java).setup()
        // single() throws if the activity holds no fragment or more than one.
        fragment = controller.get().supportFragmentManager.fragments.single() as Camera2BasicFragment
    }

    @After
    fun tearDown() {
        controller.destroy()
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun aTakenPhotoOpensTheFoodPhotoScreen() {
        val photo = File(controller.get().cacheDir, "food.jpg")
        // The callback is invoked directly; the file is never written, and only its path is passed
        // on.
        fragment.cameraView.callback.onPictureTaken(fragment.cameraView, photo)
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(FoodPhotoActivity::class.java.name, next.component!!.className)
        // The started screen receives the photo path under the "photo" extra.
        assertEquals(photo.path, next.getStringExtra("photo"))
    }

    @Test
    fun theFlashCyclesOffOnAuto() {
        // Clicks three times and records the stored flash mode after each click. The mode the
        // cycle starts from is whatever preferences hold after setup.
        val modes = (1..3).map {
            controller.get().findViewById<View>(R.id.camera_flash_icon).performClick()
            SharedPreferencesHelper.getFlashMode()
        }
        assertEquals(listOf(1, 3, 0), modes)
    }

    @Test
    fun aSearchedFoodJoinsTodaysMealAndClosesTheCamera() {
        // Both presenter and caloriesCheckin are private, so they are read through field().
        val presenter = field(fragment, "presenter")!!
        // The returned food can only join a meal once the presenter has loaded today's check-in.
        PlanTestSupport.waitFor { field(presenter, "caloriesCheckin") != null }
        controller.get().findViewById<View>(R.id.magnify_glass).performClick()
        // This is the result-expecting start, so its intent can be matched in receiveResult below.
        val search = shadowOf(controller.get()).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(AddFoodActivity::class.java, search.intent).setup()
        val fields = screen.get().findViewById<ViewGroup>(R.id.planLogFields)
        (fields.getChildAt(0) as EditText).setText("Apple")
        (fields.getChildAt(1) as EditText).setText("95")
        screen.get().findViewById<View>(R.id.planLogSave).performClick()
        // Robolectric does not route results between separately built activities, so
        // AddFoodActivity's result is handed to the camera screen by hand.
        shadowOf(controller.get()).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(screen.get()).resultIntent)
        assertTrue(controller.get().isFinishing)
        // Runs the queued store work so that stored("food") sees the updated check-in.
        PlanTestSupport.runStore()
        val day = PlanTestSupport.stored("food").single()
        // The meal label depends on the current time of day, so the expected key comes from the
        // same helper.
        assertEquals(listOf("Apple"), CaloriesManager.getMeals(day)[MealTimeHelper.getMealLabelByTimeOfDay()]!!.map { it.name })
        // The day's total is the single food's 95.
        assertEquals(95.0, day.value, 0.0)
        screen.destroy()
    }

    @Test
    fun aFreeUserSeesTheRemoteOfferOverTheCamera() {
        // Puts a "camera" text into the server's app settings under this key, for the sync below
        // to fetch.
        server.store<Any>("app_settings")["com.tellalio.instantheartrate.full"] = mapOf("camera" to "Try premium")
        // blockingGet waits for the settings sync to finish before the screen is resumed.
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet()
        // Pausing and resuming runs the resume path again, so the banner reads the newly synced
        // settings.
        controller.pause().resume()
        val banner = controller.get().findViewById<TextView>(R.id.premium_view)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Try premium", banner.text.toString())
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones,
     * and throws when the name is absent.
     */
    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
}
