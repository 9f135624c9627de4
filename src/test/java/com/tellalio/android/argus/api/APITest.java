/*
 * Exercises API.callRequest against a stub server that the stored server URI is pointed at before
 * each test. One test signs a premium-status request with the session of a freshly created user
 * and gets a non-premium answer. The other sends a session the server does not know and expects
 * the server's error text as the APIException message.
 */
package com.tellalio.android.argus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.PremiumStatusRequest;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class APITest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        // Points the stored server URI at this test's stub server, started two lines above.
        SecretSettingsPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerUri(Uri.parse(server.url()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestIsSignedWithItsSession() throws Exception {
        // createUser returns the new user's id at index 0 and its access token at index 1, the
        // order the Session constructor takes.
        String[] user = AccountRoutes.createUser(server, "a@example.com");

        PremiumStatus status = API.getInstance().callRequest(new PremiumStatusRequest(new Session(user[0], user[1])));

        assertFalse(status.isPremium());
    }

    @Test
    public void serverErrorBecomesAPIExceptionWithItsMessage() {
        try {
            API.getInstance().callRequest(new PremiumStatusRequest(new Session("nobody", "expired")));
            // Reached only if callRequest returns normally, which the test counts as a failure.
            fail();
        } catch (APIException e) {
            assertEquals("Invalid or missing session", e.getMessage());
        }
    }
}
