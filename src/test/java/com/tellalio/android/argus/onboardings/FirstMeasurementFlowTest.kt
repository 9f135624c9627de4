/*
 * Drives the heart-rate onboarding screens with Robolectric and a fake camera, opening each screen
 * from the intent the previous one started. One test takes the measure-later branch through the
 * info screen to the questionnaire. The other starts from the launcher intent with the app pointed
 * at a stub server and feeds synthetic camera frames until the result screen starts. It then
 * checks the measured rate and answers the questionnaire to reach sign-in.
 */
package com.tellalio.android.argus.onboardings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.IHRAuthenticationActivity
import com.tellalio.android.argus.main_menu.launch.LaunchActivity
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.premium.PremiumTestSupport
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.heartrate2020.FakeCamera
import com.tellalio.android.heartrate2020.HeartRateSessionManager
import com.tellalio.android.instantheartrate.InstantHeartRateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirstMeasurementFlowTest {

    @Before
    fun setUp() {
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication())
    }

    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * The fake camera goes in after create() but before start() and resume(), so it is in place
     * before those lifecycle steps run.
     */
    private fun measurementScreen(intent: Intent?): IHRMeasurementActivity {
        val controller = Robolectric.buildActivity(IHRMeasurementActivity::class.java, intent).create()
        FakeCamera.install(controller.get())
        return controller.start().resume().visible().get()
    }

    @Test
    fun measureLater_leadsThroughInfoScreenToQuestionnaire() {
        val howTo = Robolectric.buildActivity(HowToMeasureIHRActivity::class.java).setup().get()
        howTo.findViewById<View>(R.id.startMeasurementView).performClick()
        val measure = measurementScreen(next(howTo))
        measure.findViewById<View>(R.id.later).performClick()
        val later = Robolectric.buildActivity(IHRFutureMeasurementActivity::class.java, next(measure)).setup().get()
        // Choosing later finishes the measurement screen as well as starting the info screen.
        assertTrue(measure.isFinishing)
        later.findViewById<View>(R.id.nextBtnView).performClick()
        assertEquals(IHROnboardingsQuestionnaireActivity::class.java.name, next(later).component!!.className)
    }

    @Test
    fun firstRunFromTheLauncher_measures_thenTheServersQuestionnaireLeadsToSignIn() {
        val app = RuntimeEnvironment.getApplication()
        // Port 0 leaves the choice of port to the system; url() then reports the address the app
        // is pointed at.
        val server = StubServer.start(0)
        SecretSettingsPreferences.getInstance(app).serverUri = Uri.parse(server.url())
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // The launcher starts its next screen asynchronously, so the looper is idled until an
        // intent is queued; peek leaves that intent for next() to take.
        PremiumTestSupport.idleUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        val welcome = Robolectric.buildActivity(WelcomeOnboardingActivity::class.java, next(launcher)).setup().get()
        welcome.findViewById<View>(R.id.bottomlayout).performClick()
        val howTo = Robolectric.buildActivity(HowToMeasureIHRActivity::class.java, next(welcome)).setup().get()
        howTo.findViewById<View>(R.id.startMeasurementView).performClick()
        val measure = measurementScreen(next(howTo))
        val fragment = measure.supportFragmentManager.findFragmentById(R.id.activity_with_fragment_container)!!
        FakeCamera.createSurface(fragment.requireView().findViewById(R.id.ihr_preview))
        // The session manager is a private field of the fragment, so it is read by reflection to
        // reach its frame channel.
        val field = InstantHeartRateFragment::class.java.getDeclaredField("sessionManager").apply { isAccessible = true }
        val channel = FakeCamera.runningChannel(field.get(fragment) as HeartRateSessionManager)
        var intent: Intent? = null
        var n = 0
        // At most 30 * 30 = 900 frames are fed. On every 30th frame the main looper is idled and
        // queued intents are drained until the result screen's intent appears.
        while (intent == null && n < 30 * 30) {
            // Every frame is built for 72 with the channel's current torch state, so the summary
            // should read about 72 BPM.
            val image = FakeCamera.frame(n++, 72.0, true, channel.torch)
            channel.processingQueue.put(image)
            // Waits for each frame to be processed before the next one is queued.
            FakeCamera.awaitProcessed(image)
            if (n % 30 == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                // firstOrNull stops at the first matching intent; any intents before it are taken
                // from the queue and dropped.
                intent = generateSequence { next(measure) }
                    .firstOrNull { it.component?.className == CompleteIHRMeasurementActivity::class.java.name }
            }
        }
        val summary = Robolectric.buildActivity(CompleteIHRMeasurementActivity::class.java, intent).setup().get()
        val bpm = summary.findViewById<TextView>(R.id.heart_rate_fragment_textview).text.toString()
        // The label is parsed after dropping its unit suffix, and one beat of error is allowed.
        assertEquals(72.0, bpm.removeSuffix(" BPM").toDouble(), 1.0)
        summary.findViewById<View>(R.id.startMeasurementView).performClick()

        val questionnaire = Robolectric.buildActivity(IHROnboardingsQuestionnaireActivity::class.java, next(summary)).setup().get()
        clickOption(questionnaire, 0)
        // Answering moves the pager on after a delay, so the clock is advanced 1.6 seconds before
        // the next page is answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        clickOption(questionnaire, 2)
        questionnaire.findViewById<View>(R.id.nextButton).performClick()
        assertEquals(IHRAuthenticationActivity::class.java.name, next(questionnaire).component!!.className)
        server.stop()
    }
}
