/*
 * Drives GoogleFitIntegrationActivity through connecting and disconnecting, and through a refused
 * consent. The activity-recognition permission is granted in advance. The consent step is answered
 * by hand: the test takes the activity started for result, checks its request code and feeds back
 * the chosen result code. The on-screen status text and connect-button visibility are checked
 * alongside `isIntegrationEnabled` on a fresh GoogleFitServiceImpl, which shows the flag is kept
 * beyond the activity.
 */
package com.tellalio.android.argus.googlefit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoogleFitIntegrationActivityTest {

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(application)
        // The connect flow then runs with the permission already held, so only the account consent
        // step remains to be answered.
        shadowOf(application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    }

    private fun open(): GoogleFitIntegrationActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GoogleFitIntegrationActivity::class.java)
            .putExtra("screenFrom", "settings")
        return Robolectric.buildActivity(GoogleFitIntegrationActivity::class.java, intent).setup().get()
    }

    private fun status(activity: Activity) = activity.findViewById<TextView>(R.id.curent_status).text.toString()

    /**
     * The connect click must already have started the consent activity, or reading
     * `nextStartedActivityForResult` fails. Idling the main looper afterwards lets the activity
     * finish handling the result before the status is read.
     */
    private fun answerConsent(activity: Activity, resultCode: Int) {
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION, consent.requestCode)
        shadowOf(activity).receiveResult(consent.intent, resultCode, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun connectAfterConsent_thenDisconnect() {
        val activity = open()
        assertEquals("Not connected", status(activity))

        activity.findViewById<View>(R.id.google_fit_connect_button).performClick()
        // Between the click and the consent answer, the status shows the interim "Connecting…".
        assertEquals("Connecting…", status(activity))
        answerConsent(activity, Activity.RESULT_OK)
        assertEquals("Connected", status(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.google_fit_connect_button).visibility)
        // A new service instance reports the integration as enabled, so the state is kept outside
        // the activity.
        assertEquals(true, GoogleFitServiceImpl().isIntegrationEnabled())

        activity.findViewById<View>(R.id.google_fit_disconnect_button).performClick()
        // Disconnecting finishes on the main looper, so it must be idled before the status and
        // flag change.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Not connected", status(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.google_fit_connect_button).visibility)
        assertEquals(false, GoogleFitServiceImpl().isIntegrationEnabled())
    }

    @Test
    fun refusedConsent_showsTheAuthorizationError() {
        val activity = open()
        activity.findViewById<View>(R.id.google_fit_connect_button).performClick()
        answerConsent(activity, Activity.RESULT_CANCELED)
        // A cancelled consent result shows this toast explaining that the permission is required.
        assertEquals("Accepting permission is required to use Google Fit", ShadowToast.getTextOfLatestToast())
    }
}
