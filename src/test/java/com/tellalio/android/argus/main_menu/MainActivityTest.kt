package com.tellalio.android.argus.main_menu

import android.content.ComponentName
import android.os.Looper
import com.google.android.material.tabs.TabLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.education.EduLibTestSetup
import com.tellalio.android.argus.insights.InsightsFragment
import com.tellalio.android.argus.main_menu.launch.LaunchActivity
import com.tellalio.android.argus.mealplans.CustomViewPager
import com.tellalio.android.argus.onboardings.WelcomeOnboardingActivity
import com.tellalio.android.heartrate2020.FakeCamera
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata
import com.tellalio.android.instantheartrate.InstantHeartRateFragment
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
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

/** The launcher's routing and the home screen's pager, tabs and measurement handling. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        FakeCamera.install(app)
        // Binding the check-in store, as Android does.
        val service = Robolectric.buildService(CheckInsSyncService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CheckInsSyncService::class.java), service.onBind(null))
    }

    private val started = mutableListOf<ActivityController<*>>()

    private fun <T : android.app.Activity> start(type: Class<T>): T =
        Robolectric.buildActivity(type).setup().also { started += it }.get()

    @After
    fun tearDown() {
        // Closing the screens ends their background work before the next test.
        started.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        SessionController.setDefaultSession(null)
    }

    private fun startMain(): MainActivity {
        val activity = start(MainActivity::class.java)
        EduLibTestSetup.waitFor { activity.mainPageFragmentAdapter != null }
        return activity
    }

    private fun startedActivities(activity: android.app.Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    @Test
    fun launcher_signedIn_opensTheMainScreen_firstSignedOutLaunch_opensTheWelcome() {
        EduLibTestSetup.signIn(server, false)
        val launcher = start(LaunchActivity::class.java)
        EduLibTestSetup.waitFor { launcher.isFinishing }
        assertTrue(MainActivity::class.java.name in startedActivities(launcher))

        SessionController.setDefaultSession(null)
        val signedOut = start(LaunchActivity::class.java)
        EduLibTestSetup.waitFor { shadowOf(signedOut).peekNextStartedActivity() != null }
        assertTrue(WelcomeOnboardingActivity::class.java.name in startedActivities(signedOut))
    }

    @Test
    fun opensOnTheMeasurePage_andTheTabsSwitchPages() {
        EduLibTestSetup.signIn(server, false)
        val activity = startMain()
        val pager = activity.findViewById<CustomViewPager>(R.id.activity_main_view_pager)
        val tabs = activity.findViewById<TabLayout>(R.id.toolbar_tab_view)
        assertEquals(5, tabs.tabCount)
        assertEquals(2, pager.currentItem)
        assertTrue(activity.mainPageFragmentAdapter!!.getItem(2) is InstantHeartRateFragment)

        tabs.getTabAt(0)!!.select()
        assertEquals(0, pager.currentItem)
        assertTrue(activity.mainPageFragmentAdapter!!.getItem(0) is InsightsFragment)
    }

    @Test
    fun aMeasurementIsSaved_andASignedOutUserIsAskedToSignIn() {
        val activity = startMain()
        val fragment = activity.mainPageFragmentAdapter!!.getItem(2) as InstantHeartRateFragment
        shadowOf(activity).clearStartedServices()
        activity.onMeasurementComplete(fragment, HeartRateScanningMetadata(64.0, null))

        val stored = shadowOf(activity).nextStartedService.getParcelableExtra<CheckIn>(CheckInsSyncService.EXTRA_CHECK_IN)!!
        assertEquals(64.0, stored.value, 0.0)
        assertEquals(activity.getString(R.string.login_text_message),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
