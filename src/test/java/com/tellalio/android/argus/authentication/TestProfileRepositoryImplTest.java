/*
 * Checks that TestProfileRepositoryImpl loads the signed-in user's profile from a stub server and
 * writes changes back. With a session, the loaded profile carries the account's email, and an
 * edited name and weight reach the server's user record. Without one, the repository yields a
 * profile that does not count as logged in.
 */
package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.UserProfileExtKt;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TestProfileRepositoryImplTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        SecretSettingsPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerUri(Uri.parse(server.url()));
    }

    @After
    public void tearDown() {
        SessionController.setDefaultSession(null);
        server.stop();
    }

    @Test
    public void profileIsLoadedAndPushedToServer() throws Exception {
        String[] user = AccountRoutes.createUser(server, "r@example.com");
        SessionController.setDefaultSession(new Session(user[0], user[1]));

        UserProfile profile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        profile.setName("Ann Lee");
        profile.setWeight(61.5);
        // The test does not assume the push has finished when updateUser returns, so the server
        // record is polled below.
        TestProfileRepositoryImpl.updateUser(profile, true);

        Map<String, Object> stored = server.<Map<String, Object>>store("users").get(user[0]);
        // Polls at most 100 times, 20 ms apart, about 2 seconds, and stops as soon as the name
        // appears; on timeout the assertions fail.
        for (int i = 0; i < 100 && !"Ann Lee".equals(stored.get("name")); i++) {
            Thread.sleep(20);
        }
        assertEquals("r@example.com", profile.getEmail());
        assertEquals("Ann Lee", stored.get("name"));
        // The weight must arrive as the double 61.5, so assertEquals compares it with a boxed
        // Double.
        assertEquals(61.5, stored.get("weight"));
    }

    @Test
    public void noSessionGivesEmptyProfile() {
        UserProfile profile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();

        assertFalse(UserProfileExtKt.isLoggedIn(profile));
    }
}
