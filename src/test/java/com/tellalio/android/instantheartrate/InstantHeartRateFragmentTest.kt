/*
 * Drives InstantHeartRateFragment with synthetic camera frames and checks the shown rate, the
 * finger hint and the stored check-in. setUp builds a Host activity, installs FakeCamera, adds the
 * fragment and gives its preview view a surface. It then takes the running CameraChannel from the
 * fragment's session manager. feed pushes frames into that channel one by one and waits for each
 * to be processed. It then drains the main looper, so UI updates posted by the processing land
 * before the assertions.
 */
package com.tellalio.android.instantheartrate

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.details.HeartRate2020MeasurementController
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.heartrate2020.CameraChannel
import com.tellalio.android.heartrate2020.FakeCamera
import com.tellalio.android.heartrate2020.HeartRateSessionManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The measure screen in a host that stores the result like the onboarding measurement does. */
@RunWith(RobolectricTestRunner::class)
class InstantHeartRateFragmentTest {
    /**
     * Keeps the completion result and passes it on with the "resting" tag; the test then finds the
     * stored check-in as the next started service.
     */
    class Host : FragmentActivity(), OnHeartMeasurementCompleteListener {
        var result: HeartRateScanningMetadata? = null
        override fun onMeasurementComplete(fragment: InstantHeartRateFragment, scanningData: HeartRateScanningMetadata) {
            result = scanningData
            HeartRate2020MeasurementController(this, arrayListOf("resting")).handleHeartRateMeasurement(scanningData)
        }
    }

    private lateinit var host: Host
    private lateinit var fragment: InstantHeartRateFragment
    private lateinit var channel: CameraChannel
    /**
     * The frame index is shared across feed calls, so a second feed continues where the first
     * stopped instead of restarting at 0.
     */
    private var frame = 0

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        // Clearing here makes the check-in sync service the next started service that the first
        // test reads.
        shadowOf(host).clearStartedServices() // the application starts the step counter
        FakeCamera.install(host)
        fragment = InstantHeartRateFragment.newInstance(true)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        FakeCamera.createSurface(fragment.requireView().findViewById(R.id.ihr_preview))
        // The field is private, so it is read by reflection; renaming it fails the test at run
        // time, not at compile time.
        val field = InstantHeartRateFragment::class.java.getDeclaredField("sessionManager").apply { isAccessible = true }
        channel = FakeCamera.runningChannel(field.get(fragment) as HeartRateSessionManager)
    }

    private fun feed(seconds: Double, bpm: Double, finger: Boolean = true) {
        // At 30 frames per second, 10.0 s gives 300 frames; toInt truncates, so 0.5 s gives 15.
        repeat((seconds * 30).toInt()) {
            val image = FakeCamera.frame(frame++, bpm, finger, channel.torch)
            channel.processingQueue.put(image)
            // Waiting on each frame makes the processed count equal the fed count, so every timing
            // follows from the seconds passed in.
            FakeCamera.awaitProcessed(image)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun measuresAndStoresAHeartRateCheckIn() {
        // After 10 s the screen shows 72 but nothing has completed; 6 more seconds, 16 in all,
        // complete the measurement.
        feed(10.0, 72.0)
        assertEquals("72", fragment.requireView().findViewById<TextView>(R.id.ihr_heartrate).text.toString())
        assertNull(host.result)
        feed(6.0, 72.0)

        assertEquals(72.0, host.result!!.heartrate, 1.0)
        assertEquals(120, host.result!!.waveform!!.size)
        val stored = shadowOf(host).nextStartedService.getParcelableExtra<CheckIn>(CheckInsSyncService.EXTRA_CHECK_IN)!!
        assertEquals("heartrate", stored.type)
        // A delta of 0 means the stored value must be exactly the reported heart rate.
        assertEquals(host.result!!.heartrate, stored.value, 0.0)
    }

    @Test
    fun showsTheFingerHintOnlyAfterTheFingerIsGoneAMoment() {
        val hint = fragment.requireView().findViewById<View>(R.id.ihr_finger_not_detected)
        feed(2.0, 72.0)
        assertEquals(View.GONE, hint.visibility)
        // Half a second without a finger leaves the hint hidden. It appears only after the main
        // looper advances another second, so it depends on delayed work rather than on further
        // frames.
        feed(0.5, 72.0, finger = false)
        assertEquals(View.GONE, hint.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, hint.visibility)
    }
}
