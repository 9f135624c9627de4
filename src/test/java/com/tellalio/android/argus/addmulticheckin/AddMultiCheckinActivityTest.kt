/*
 * Drives the multi-value check-in screen for blood pressure against a stub server. It checks that
 * saving is held back until the second field is filled, and that the stored check-in keeps the
 * first field as its value and the second as a diastolic property.
 */
package com.tellalio.android.argus.addmulticheckin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AddMultiCheckinActivityTest {
    /**
     * Started when the test instance is built, so each test gets its own server; tearDown stops it
     * and clears the default session.
     */
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun bloodPressureTakesBothPressuresBeforeItIsSaved() {
        PlanTestSupport.signIn(server)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        AddMultiCheckinActivity.start(caller, "bloodpressure")
        // The screen is built from the intent that start fired on the caller, so it reads exactly
        // the extras start put in.
        val screen = Robolectric.buildActivity(AddMultiCheckinActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val fields = screen.findViewById<ViewGroup>(R.id.planLogFields)
        (fields.getChildAt(0) as EditText).setText("128")
        screen.findViewById<View>(R.id.planLogSave).performClick()
        // With only the first field filled, pressing save must leave the screen open.
        assertFalse(screen.isFinishing)

        (fields.getChildAt(1) as EditText).setText("84")
        screen.findViewById<View>(R.id.planLogSave).performClick()
        assertTrue(screen.isFinishing)
        PlanTestSupport.runStore()
        val saved = PlanTestSupport.stored("bloodpressure").single()
        assertEquals(128.0, saved.value, 0.0)
        assertEquals(84.0, saved.getPropertyAsDouble("diastolic"), 0.0)
    }
}
