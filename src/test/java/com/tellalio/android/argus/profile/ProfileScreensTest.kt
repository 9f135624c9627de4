package com.tellalio.android.argus.profile

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import com.tellalio.android.argus.settings.ProfileSettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun theProfileScreenShowsTheProfilePage() {
        PlanTestSupport.signIn(server)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ProfileActivity.start(caller)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.activity_with_fragment_container) is ProfileSettingsFragment)
    }
}
