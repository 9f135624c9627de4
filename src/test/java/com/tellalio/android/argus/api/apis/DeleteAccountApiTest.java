/*
 * Checks that the account-delete API removes the signed-in user's account on the stub server. A
 * user is created in the server's stores, its session becomes the default session and the delete
 * call is awaited. Afterwards the server's users and sessions stores must no longer hold that
 * user's id or token.
 */
package com.tellalio.android.argus.api.apis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.tellalio.android.argus.api.ApiProvider;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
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
public class DeleteAccountApiTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        SecretSettingsPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerUri(Uri.parse(server.url()));
    }

    @After
    public void tearDown() {
        // Clearing the default session keeps the signed-in state of the static controller from
        // leaking into later tests.
        SessionController.setDefaultSession(null);
        server.stop();
    }

    @Test
    public void accountOfSignedInUserIsDeleted() {
        String[] user = AccountRoutes.createUser(server, "d@example.com");
        SessionController.setDefaultSession(new Session(user[0], user[1]));

        // blockingGet waits for the single response, so the stores are checked only after the
        // deletion has finished.
        assertTrue(ApiProvider.INSTANCE.getACCOUNT_DELETE_API().deleteAccount().blockingGet().getSuccess());

        assertFalse(server.store("users").containsKey(user[0]));
        assertFalse(server.store("sessions").containsKey(user[1]));
    }
}
