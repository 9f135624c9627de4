/*
 * Runs HeartRateDebugFragment against the fake camera and the research stub server. setUp points
 * the app's server setting at researchServer, installs the camera and sensors, adds the fragment,
 * creates the preview surface and waits for a running camera channel. feed pushes frames into the
 * channel's processing queue one by one, waits until each has been closed, and then idles the main
 * looper so the screen shows the results. The tests cover the rate, finger status and torch,
 * thread shutdown on removal, starting without a gyroscope, and uploading a research file with
 * notes.
 */
package com.tellalio.android.heartrate2020.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.heartrate2020.CameraChannel
import com.tellalio.android.heartrate2020.FakeCamera
import com.tellalio.android.heartrate2020.HeartRateSessionConfig
import com.tellalio.android.heartrate2020.HeartRateSessionManager
import com.tellalio.android.heartrate2020.R
import com.tellalio.android.heartrate2020.research.researchServer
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
import org.robolectric.shadows.ShadowAlertDialog

/** The debug measurement screen in a host activity, fed by the fake camera. */
@RunWith(RobolectricTestRunner::class)
class HeartRateDebugFragmentTest {
    private lateinit var fragment: HeartRateDebugFragment
    private lateinit var channel: CameraChannel
    /**
     * The frame number carries across feed calls within a test, so timestamps keep rising.
     */
    private var frame = 0

    @Before
    fun setUp() {
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication())
        SecretSettingsPreferences.getInstance(RuntimeEnvironment.getApplication()).serverUri = Uri.parse(researchServer.url())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        FakeCamera.install(activity)
        fragment = HeartRateDebugFragment.newInstance(FakeCamera.ID, 30)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // runningChannel only returns once the channel runs, which needs this surface first.
        FakeCamera.createSurface(fragment.requireView().findViewById(R.id.view_finder))
        channel = FakeCamera.runningChannel(fragment.heartRateSessionManager)
    }

    /** Frames at 30 fps from the camera, each lit by the torch as it is set when the frame comes. */
    private fun feed(seconds: Int, bpm: Double, finger: Boolean = true) {
        repeat(seconds * 30) {
            // The torch is read for each frame, so a switch made by the fragment already changes
            // the next frame's brightness.
            val image = FakeCamera.frame(frame++, bpm, finger, channel.torch)
            channel.processingQueue.put(image)
            // Waiting until the frame is closed keeps one frame in flight at a time, in order.
            FakeCamera.awaitProcessed(image)
        }
        // The screen's updates are posted to the main thread and only show once it has run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun measuresTheHeartRateOfTheFingertip() {
        feed(12, 84.0)
        // Twelve seconds at 84 bpm must read 84 within 1.
        assertEquals(84.0, text(R.id.heartrateTextView).toDouble(), 1.0)
        assertEquals("Finger ON", text(R.id.textFingerStatus))
        assertTrue(channel.torch)
    }

    @Test
    fun closingTheScreenEndsTheCameraChannelsThreads() {
        feed(1, 84.0)
        // Removing the fragment runs its teardown, and idling runs any posted follow-up. join
        // waits up to two seconds for the image thread to end.
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        channel.imageThread.join(2000)
        assertFalse(channel.imageThread.isAlive)
    }

    @Test
    fun showsFingerOffAndTurnsTheTorchOffWhenTheFingerLeaves() {
        feed(3, 84.0)
        // A second of frames without a finger follows three seconds with one.
        feed(1, 84.0, finger = false)
        assertEquals("Finger OFF", text(R.id.textFingerStatus))
        assertFalse(channel.torch)
    }

    @Test
    fun startsASessionOnAPhoneWithoutGyroscope() {
        val sensors = fragment.requireContext().getSystemService(SensorManager::class.java)
        // The gyroscope is removed before a second manager is built, so that session starts with
        // only the remaining sensors.
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE))
        val manager = HeartRateSessionManager(HeartRateSessionConfig(FakeCamera.ID), fragment.requireContext(),
            fragment.requireView().findViewById(R.id.view_finder))
        // The flag is set before startSession, as the screen would be resumed at that point.
        manager.lifecycleStateResumed = true
        manager.startSession()
        assertTrue(shadowOf(sensors).listeners.size > 2)
    }

    @Test
    fun saveWithNotesUploadsTheResearchFile() {
        feed(6, 84.0)
        fragment.requireView().findViewById<Button>(R.id.saveButton).performClick()
        // Save opens an alert dialog whose view is the notes field.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText("after a walk")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val store = researchServer.store<ByteArray>("research")
        // The upload finishes off the test thread, so the test polls for up to about five seconds
        // until the store holds a file.
        for (i in 0 until 500) if (store.isEmpty()) Thread.sleep(10)
        val (name, file) = store.entries.single().let { it.key to String(it.value) }
        // The name has a folder prefix, a timestamp, twenty hex digits and a .ihr2.gz ending.
        assertTrue(name, name.matches(Regex("ihr3/\\d{4}-\\d\\d-\\d\\dT\\d{6}-[0-9a-f]{20}\\.ihr2\\.gz")))
        // The file's first line holds the notes as a JSON field.
        assertTrue(file.lineSequence().first().contains("\"notes\":\"after a walk\""))
        // There is one frame line per frame fed: 6 s × 30 fps = 180.
        assertEquals(6 * 30, file.lineSequence().count { it.startsWith("frame ") })
    }
}
