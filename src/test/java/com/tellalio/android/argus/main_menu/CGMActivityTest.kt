/*
 * Checks the CGM prompt: connect now opens the server's connect page in the full screen web view
 * and finishes the prompt, while not now only finishes it. The server URI points at a stub server
 * first, so the page address and the later connection record both come from it. The same page is
 * loaded twice, first signed out and then signed in, to show that only the signed-in load finishes
 * the page.
 */
package com.tellalio.android.argus.main_menu

import android.net.Uri
import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.FullScreenWebViewActivityTest
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.premium.PremiumTestSupport
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class CGMActivityTest {

    @Test
    fun connectNowOpensTheDexcomConnectPageOfTheServerAndNotNowJustCloses() {
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        val server = StubServer.start(0)
        SecretSettingsPreferences.getInstance(app).serverUri = Uri.parse(server.url())

        val prompt = Robolectric.buildActivity(CGMActivity::class.java).setup().get()
        prompt.findViewById<android.view.View>(R.id.connectNow).performClick()
        val page = shadowOf(prompt).nextStartedActivity
        assertEquals(FullScreenWebViewActivity::class.java.name, page.component!!.className)
        // Any trailing slash on the server URL is trimmed before the path is appended, so the
        // address has a single slash there.
        assertEquals(server.url().trimEnd('/') + "/v2/connect/dexcom/authorize", page.getParcelableExtra<Uri>("ADDRESS_KEY").toString())
        assertTrue(page.getBooleanExtra("FINISH_ON_JSON_KEY", false))
        assertTrue(prompt.isFinishing)
        // the server's error to a signed-out page is no result; with the session the page connects
        assertFalse(FullScreenWebViewActivityTest.loadPage(page).isFinishing)
        val userId = PremiumTestSupport.signIn(server)
        assertTrue(FullScreenWebViewActivityTest.loadPage(page).isFinishing)
        // The stub server records the connection under the user id that signIn returned.
        assertEquals(setOf("dexcom"), server.store<Set<String>>("community.connections")[userId])
        // Clears the session so the second prompt runs signed out, as the first one did.
        SessionController.setDefaultSession(null)

        val declined = Robolectric.buildActivity(CGMActivity::class.java).setup().get()
        declined.findViewById<android.view.View>(R.id.notNow).performClick()
        // Declining starts no activity at all.
        assertNull(shadowOf(declined).nextStartedActivity)
        assertTrue(declined.isFinishing)
        server.stop()
    }
}
