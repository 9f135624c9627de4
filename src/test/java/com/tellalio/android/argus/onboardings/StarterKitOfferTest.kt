/*
 * Checks the starter program screen and the popup its cancel opens, both filled from app settings
 * JSON written into preferences in setUp. The program screen picks the variant whose matching
 * dictionary maps question 1 to the stored questionnaire answer. The popup shows the
 * cancelled-popup settings, stays open on claim and closes on a purchase-success local broadcast.
 * Closing it starts sign-in and a location permission request.
 */
package com.tellalio.android.argus.onboardings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.request.AppSettingsRequest
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.permissions.PermissionsActivity
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper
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

/** The first-run program offer and the popup its cancel opens, filled from the app settings. */
@RunWith(RobolectricTestRunner::class)
class StarterKitOfferTest {

    /**
     * Builds one program variant that matches when the answer to question 1 equals answer, with
     * three features and a name and description from the arguments.
     */
    private fun variant(answer: Int, name: String) =
        """{"questionnaire-answers-matching-dictionary":{"1":"$answer"},"screen":{"features":["a","b","c"],
        "program-description":"D$answer","program-name":"$name","image-url":"http://127.0.0.1:9/p.png","product":{"id":"p"},
        "btn-yes":{"url":"/premium"}}}"""

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        val settings = """{"ihr-onboarding-starter-kit":{"screen-variants":[${variant(1, "Calm")},${variant(2, "Fit")}]},
            "premium-cancelled-popup":{"header-title":"Wait","header-sub-title":"S","feature-title":"F",
            "bottom-title":"B","bottom-sub-title":"BS","purchase-btn":{"button-title":"Claim","button-color":"#fff",
            "button-title-color":"#000","button-url":"/asset/purchase?productIdentifier"},
            "footer":{"footer-subtitle":"Terms","footer-subtitle-color":"#000"},"feature-icon-color":"ff0000",
            "features":[{"icon":"i","title":"one"},{"icon":"i","title":"two"},{"icon":"i","title":"three"}]}}"""
        app.getSharedPreferences(AppSettingsRequest.SHARED_PREFERENCES_APP_SETTINGS, Context.MODE_PRIVATE)
            .edit().putString(AppSettingsRequest.KEY_APP_SETTINGS_JSON, settings).commit()
    }

    @Test
    fun programMatchesTheAnswer_andCancelOpensThePopup() {
        // A stored answer of 2 should pick the second variant, named Fit.
        IhrSharedPreferencesHelper.setSelectedQuestionnaireOption(2, RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(StartIHRProgramActivity::class.java).setup().get()
        assertEquals("Fit", activity.findViewById<TextView>(R.id.programName).text.toString())
        // The report line shows the second of the variant's three features.
        assertEquals("b", activity.findViewById<TextView>(R.id.heartRateReport).text.toString())

        activity.findViewById<TextView>(R.id.cancelProgram).performClick()
        assertEquals(CancelPopupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Cancel both starts the popup and finishes the program screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun popupShowsTheSettings_claimWithoutProductKeepsIt_andAPurchaseClosesIt() {
        val activity = Robolectric.buildActivity(CancelPopupActivity::class.java).setup().get()
        // Lets posted work run so the popup's views are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Wait", activity.findViewById<TextView>(R.id.headerText).text.toString())
        // This view shows the title of the third popup feature.
        assertEquals("three", activity.findViewById<TextView>(R.id.cancel_at_anytime).text.toString())

        // The purchase url ends in a bare productIdentifier with no value, and the popup stays
        // open after claim.
        activity.findViewById<android.view.View>(R.id.nextBtnView).performClick()
        assertFalse(activity.isFinishing)

        // sendBroadcastSync delivers to registered receivers before it returns, so finishing can
        // be checked on the next line.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("premium_purchase_success"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closingThePopupGoesToSignIn() {
        val activity = Robolectric.buildActivity(CancelPopupActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.cross).performClick()
        // Drains every started intent and matches by class, so a subclass of
        // AuthenticationActivity also counts; the list doubles as the failure message.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { Class.forName(it.component!!.className) }.toList()
        assertTrue(started.toString(), started.any { AuthenticationActivity::class.java.isAssignableFrom(it) })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closingThePopupAsksForTheLocation() {
        val activity = Robolectric.buildActivity(CancelPopupActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.cross).performClick()
        // Keeps only intents for the permissions screen and joins their permissions extras; the
        // result must be exactly fine location.
        val asked = generateSequence { shadowOf(activity).nextStartedActivity }
            .filter { it.component!!.className == PermissionsActivity::class.java.name }
            .flatMap { it.getStringArrayExtra("permissions")!!.asSequence() }.toList()
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked)
    }
}
