/*
 * Drives the launcher and the home screen against a local stub server, with a fake camera
 * installed and the check-in sync service bound in place. The launcher tests read which screen
 * starts for each sign-in state. The home screen tests check the tabs and start page, the sign-out
 * path, and how a finished heart-rate measurement becomes a check-in handed to the sync service.
 * Activities go through start or into started, so tearDown can pause, stop and destroy each one,
 * then idle the main looper before stopping the server.
 */
package com.tellalio.android.argus.main_menu

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.IHRAuthenticationActivity
import com.tellalio.android.argus.check_ins.details.CompletionActivity
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.education.EduLibTestSetup
import com.tellalio.android.argus.insights.InsightsFragment
import com.tellalio.android.argus.launcher.BaseLauncherActivity
import com.tellalio.android.argus.main_menu.launch.LaunchActivity
import com.tellalio.android.argus.mealplans.CustomViewPager
import com.tellalio.android.argus.onboardings.WelcomeOnboardingActivity
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.heartrate2020.FakeCamera
import com.tellalio.android.heartrate2020.HeartRateSessionManager
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata
import com.tellalio.android.instantheartrate.InstantHeartRateFragment
import com.tellalio.android.instantheartrate.restingHeartRateLogging.CalendarRestingHeartRateLoggingUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import java.io.File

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
        // Registers the created service's binder under its component name, so a bindService call
        // from a screen receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CheckInsSyncService::class.java), service.onBind(null))
    }

    /**
     * Holds every controller a test starts, so tearDown can close them all. It is a field
     * initialiser, so each test begins with an empty list.
     */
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
        // The pager adapter appears only some time after setup(), so the test polls for it before
        // touching the pages.
        EduLibTestSetup.waitFor { activity.mainPageFragmentAdapter != null }
        return activity
    }

    private fun startedActivities(activity: android.app.Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    private fun storedCheckIn(activity: android.app.Activity) =
        generateSequence { shadowOf(activity).nextStartedService }.mapNotNull { it.getParcelableExtra<CheckIn>(CheckInsSyncService.EXTRA_CHECK_IN) }.firstOrNull()

    /** Feeds the measure page's camera a pulse until the home screen stores the check-in it measured. */
    private fun measure(activity: MainActivity, bpm: Double): CheckIn {
        val fragment = activity.mainPageFragmentAdapter!!.getItem(2) as InstantHeartRateFragment
        // sessionManager is a private field, so it is read by reflection to reach the camera
        // channel that the frames are fed into.
        val manager = InstantHeartRateFragment::class.java.getDeclaredField("sessionManager").apply { isAccessible = true }.get(fragment)
        FakeCamera.createSurface(fragment.requireView().findViewById(R.id.ihr_preview))
        val channel = FakeCamera.runningChannel(manager as HeartRateSessionManager)
        // Clearing first keeps services from earlier steps from being taken for this measurement's
        // check-in.
        shadowOf(activity).clearStartedServices()
        // Feeds at most 900 frames. After each frame the test waits for it to be processed and
        // idles the main looper, so a result can reach the home screen. The first stored check-in
        // ends the loop.
        for (frame in 0 until 30 * 30) {
            val image = FakeCamera.frame(frame, bpm, true, channel.torch)
            channel.processingQueue.put(image)
            FakeCamera.awaitProcessed(image)
            shadowOf(Looper.getMainLooper()).idle()
            storedCheckIn(activity)?.let { return it }
        }
        throw AssertionError("Nothing was stored")
    }

    @Test
    fun launcher_signedIn_opensTheMainScreen_firstSignedOutLaunch_opensTheWelcome() {
        EduLibTestSetup.signIn(server, false)
        val launcher = start(LaunchActivity::class.java)
        EduLibTestSetup.waitFor { launcher.isFinishing }
        assertTrue(MainActivity::class.java.name in startedActivities(launcher))

        // Clearing the session within the same test turns the second launch into a signed-out one.
        // This time the test waits for a queued start rather than for finishing.
        SessionController.setDefaultSession(null)
        val signedOut = start(LaunchActivity::class.java)
        EduLibTestSetup.waitFor { shadowOf(signedOut).peekNextStartedActivity() != null }
        assertTrue(WelcomeOnboardingActivity::class.java.name in startedActivities(signedOut))
    }

    @Test
    fun aLaterSignedOutLaunchFromElsewherePassesItsSourceToTheSignIn() {
        // Unlike the signed-out launch above, this one has the on-launch preference set and a
        // LAUNCHED_FROM extra, and it must pass that extra on to sign-in.
        IHRPreferencesImpl().setOnLaunch(true)
        val intent = Intent(RuntimeEnvironment.getApplication(), LaunchActivity::class.java).putExtra(BaseLauncherActivity.LAUNCHED_FROM, "widget")
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().also { started += it }.get()
        EduLibTestSetup.waitFor { launcher.isFinishing }
        val signIn = shadowOf(launcher).nextStartedActivity
        assertEquals(IHRAuthenticationActivity::class.java.name, signIn.component!!.className)
        assertEquals("widget", signIn.getStringExtra(BaseLauncherActivity.LAUNCHED_FROM))
    }

    @Test
    fun firstLaunch_writesTheLibraryCacheAfterTheSettingsSync_withNoErrorLogged() {
        val app = RuntimeEnvironment.getApplication()
        // No sign-in here. Only the server address is pointed at the stub, so the launch's
        // settings sync has a server to reach.
        SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()))
        val launcher = start(LaunchActivity::class.java)
        EduLibTestSetup.waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
        assertTrue(File(app.filesDir, "educationLibraryCourses.json").exists())
        // An empty log list for the RxUtils tag is how the test shows that the sync and the cache
        // write logged no error.
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("RxUtils"))
    }

    @Test
    fun theMeasurePageMeasuresWhenFirstShown_andAgainWhenTheScreenIsBack() {
        EduLibTestSetup.signIn(server, false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }
        val activity = controller.get()
        EduLibTestSetup.waitFor { activity.mainPageFragmentAdapter != null }
        assertEquals(72.0, measure(activity, 72.0).value, 1.0)

        // Sends the screen to the background and back. The second pulse, 96, differs from the
        // first, so a stored 96 can only come from a new measurement.
        controller.pause().stop().restart().start().resume()
        assertEquals(96.0, measure(activity, 96.0).value, 1.0)
    }

    @Test
    fun aRestingSessionEndsWhenTheCompletionScreenSavesItsMeasurement() {
        EduLibTestSetup.signIn(server, false)
        val activity = startMain()
        // Selects tab 1 and starts resting logging the way the calendar would, then moves to the
        // measure page. The next completed measurement then belongs to the resting session.
        activity.findViewById<TabLayout>(R.id.toolbar_tab_view).getTabAt(1)!!.select()
        activity.startRestingHeartRateLoggingFromCalendar()
        activity.switchToInstantHeartRateMainFragment()
        val fragment = activity.mainPageFragmentAdapter!!.getItem(2) as InstantHeartRateFragment
        shadowOf(activity).clearStartedServices()
        activity.onMeasurementComplete(fragment, HeartRateScanningMetadata(57.0, null))
        assertEquals(listOf("resting"), storedCheckIn(activity)!!.secondaryValues["tags"])

        val completion = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.component?.className == CompletionActivity::class.java.name }
        val screen = Robolectric.buildActivity(CompletionActivity::class.java, completion.intent).setup().get()
        screen.findViewById<View>(R.id.completion_save).performClick()
        // Hands the completion screen's own result code and data back to the home screen as its
        // activity result. After that, the resting session is expected to have ended.
        shadowOf(activity).receiveResult(completion.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertFalse(CalendarRestingHeartRateLoggingUseCase.getInstance().isStarted())
        shadowOf(activity).clearStartedServices()
        // A measurement taken after the session ends is stored with an empty tags list, so the
        // resting tag does not carry over.
        activity.onMeasurementComplete(fragment, HeartRateScanningMetadata(81.0, null))
        assertEquals(emptyList<String>(), storedCheckIn(activity)!!.secondaryValues["tags"])
    }

    @Test
    fun afterSigningOut_theHomeScreenGoesToSignIn() {
        EduLibTestSetup.signIn(server, false)
        // The sign-out link is addressed to the current user through the userid query parameter,
        // taken from the signed-in session.
        val link = DeepLinkUtils.URI_SIGN_OUT.buildUpon().appendQueryParameter("userid", SessionController.getDefaultSession()!!.userId).build()
        Robolectric.buildActivity(ParseDeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
        assertTrue(IHRAuthenticationActivity::class.java.name in startedActivities(startMain()))
    }

    @Test
    fun opensOnTheMeasurePage_andTheTabsSwitchPages() {
        EduLibTestSetup.signIn(server, false)
        val activity = startMain()
        val pager = activity.findViewById<CustomViewPager>(R.id.activity_main_view_pager)
        val tabs = activity.findViewById<TabLayout>(R.id.toolbar_tab_view)
        // Five tabs, with the pager starting on page 2, the measure fragment. Tab 0 is the
        // insights page.
        assertEquals(5, tabs.tabCount)
        assertEquals(2, pager.currentItem)
        assertTrue(activity.mainPageFragmentAdapter!!.getItem(2) is InstantHeartRateFragment)

        tabs.getTabAt(0)!!.select()
        assertEquals(0, pager.currentItem)
        assertTrue(activity.mainPageFragmentAdapter!!.getItem(0) is InsightsFragment)
    }

    @Test
    fun aStartingIntentWithAPageOpensThatPage() {
        EduLibTestSetup.signIn(server, false)
        // The page index 0 in the starting intent replaces the default start on page 2.
        val intent = MainActivity.createStartingIntent(RuntimeEnvironment.getApplication(), 0)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it }.get()
        EduLibTestSetup.waitFor { activity.mainPageFragmentAdapter != null }
        assertEquals(0, activity.findViewById<CustomViewPager>(R.id.activity_main_view_pager).currentItem)
    }

    @Test
    fun aMeasurementIsSaved_andASignedOutUserIsAskedToSignIn() {
        // Not signed in here, so the same finished measurement both stores a check-in and asks the
        // user to sign in.
        val activity = startMain()
        val fragment = activity.mainPageFragmentAdapter!!.getItem(2) as InstantHeartRateFragment
        shadowOf(activity).clearStartedServices()
        activity.onMeasurementComplete(fragment, HeartRateScanningMetadata(64.0, null))

        // The first service started after the clear must be the check-in store, holding exactly
        // 64.
        val stored = shadowOf(activity).nextStartedService.getParcelableExtra<CheckIn>(CheckInsSyncService.EXTRA_CHECK_IN)!!
        assertEquals(64.0, stored.value, 0.0)
        assertEquals(activity.getString(R.string.login_text_message),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
