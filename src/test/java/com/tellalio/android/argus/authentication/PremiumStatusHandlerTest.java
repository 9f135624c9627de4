/*
 * Checks how PremiumStatusHandler fetches the signed-in user's premium status from a stub server,
 * stores it in UserProfile and tells registered observers. On success the status is saved and
 * observed. With no session, or with a session the server rejects, any saved status is cleared and
 * the error is passed on.
 */
package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumStatusHandlerTest {

    private StubServer server;
    private final List<PremiumStatus> seen = new ArrayList<>();
    /**
     * Collects every status pushed to observers; tearDown unregisters it so it stops collecting
     * after the test.
     */
    private final Observer<PremiumStatus> watcher = (observable, status) -> seen.add(status);

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        SecretSettingsPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerUri(Uri.parse(server.url()));
        // Routes the Rx main-thread scheduler to the trampoline so main-thread steps run on the
        // calling thread; RxAndroidPlugins.reset in tearDown undoes this.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        PremiumStatusHandler.removePremiumObserver(watcher);
        SessionController.setDefaultSession(null);
        RxAndroidPlugins.reset();
        server.stop();
    }

    @Test
    public void premiumStatusIsReadFromServerAndObserved() {
        String[] user = AccountRoutes.createUser(server, "p@example.com");
        // Seeds the server's premium record for this user as active and from an award, which
        // isPremiumFromAward checks below.
        server.store("premium").put(user[0], Map.of("status", "active", "source", "award"));
        SessionController.setDefaultSession(new Session(user[0], user[1]));
        PremiumStatusHandler.addPremiumObserver(watcher);

        PremiumStatus status = new PremiumStatusHandler().checkAndSetUserStatus().blockingGet();
        // Drains the main looper so notifications posted there arrive before seen is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PremiumStatus.isPremiumFromAward(status));
        assertTrue(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        assertEquals(status, seen.get(seen.size() - 1));
    }

    @Test(expected = SessionInstanceNullException.class)
    public void noSessionClearsStatus() {
        UserProfile.setPremiumStatus(new PremiumStatus(PremiumStatus.Status.ACTIVE, null));
        // blockingGet rethrows the expected SessionInstanceNullException; the finally block still
        // checks that the status set above was cleared.
        try {
            new PremiumStatusHandler().checkAndSetUserStatus(null).blockingGet();
        } finally {
            assertNull(UserProfile.getPremiumStatus());
        }
    }

    @Test
    public void serverErrorClearsStatus() {
        UserProfile.setPremiumStatus(new PremiumStatus(PremiumStatus.Status.ACTIVE, null));
        SessionController.setDefaultSession(new Session("gone", "revoked"));

        // test() subscribes a TestObserver and awaitDone waits up to ten seconds; the first
        // recorded error is the server's rejection.
        Throwable error = new PremiumStatusHandler().checkAndSetUserStatus().test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS).errors().get(0);

        assertEquals("Invalid or missing session", error.getMessage());
        assertNull(UserProfile.getPremiumStatus());
    }
}
