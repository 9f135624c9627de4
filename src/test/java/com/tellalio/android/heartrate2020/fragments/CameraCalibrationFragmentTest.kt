/*
 * Adds CameraCalibrationFragment to a host activity with the fake back camera and starts
 * calibration. It waits until the camera channel logs that it is running. It then advances the
 * main looper's clock by eleven seconds and checks the fragment's log for two progress entries
 * followed by one completion.
 */
package com.tellalio.android.heartrate2020.fragments

import android.os.Looper
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.tellalio.android.heartrate2020.FakeCamera
import com.tellalio.android.heartrate2020.R
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CameraCalibrationFragmentTest {
    @Test
    fun triesEachBackCameraForTenSeconds() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        FakeCamera.install(activity)
        val fragment = CameraCalibrationFragment()
        // commitNow puts the fragment's view in place before the button is looked up.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fragment.requireView().findViewById<Button>(R.id.startButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric does not create the preview's surface itself, so the test creates it.
        FakeCamera.createSurface(fragment.requireView().findViewById(R.id.previewView))
        // The camera opens on its own thread.
        for (i in 0 until 5000) {
            if (ShadowLog.getLogsForTag("CameraChannel").any { it.msg == "State RUNNING" }) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(1)
        }
        assertTrue(ShadowLog.getLogsForTag("CameraChannel").any { it.msg == "State RUNNING" })
        // idleFor advances the looper's clock without waiting; 11 seconds covers the ten-second
        // try of the one installed back camera.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS)

        assertEquals(listOf("On progress", "On progress", "On complete"),
            ShadowLog.getLogsForTag("CameraCalibrationFragment").map { it.msg })
    }
}
