/*
 * Checks that a heart rate written to GoogleFitBridge before authorization is saved once the
 * client connects. The save is seen in a toast, and the authorize callback reports true.
 */
package com.tellalio.android.common.googlefit

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GoogleFitBridgeTest {

    @Test
    fun readingTakenBeforeTheConnection_isSavedOnceConnected() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bridge = GoogleFitBridge.instance()
        // bridge is a shared instance, which initInstance binds to this activity before use.
        bridge.initInstance(activity)
        val reports = mutableListOf<Boolean>()
        bridge.writeValue(Date(), 72)
        bridge.authorize { reports.add(it) }
        // The client connects on its own worker thread, then reports on the main thread.
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds, running main-thread work on each pass so the report can
        // arrive.
        while (reports.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("72 bpm saved to Google Fit", ShadowToast.getTextOfLatestToast())
        assertEquals(true, reports.last())
    }
}
