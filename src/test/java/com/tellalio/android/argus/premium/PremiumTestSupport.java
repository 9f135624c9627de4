package com.tellalio.android.argus.premium;

import android.app.Application;
import android.net.Uri;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;
import stubserver.StubServer;

/** The stand-in server for premium tests and a signed-in user. */
public final class PremiumTestSupport {

    private PremiumTestSupport() {
    }

    public static StubServer startServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextProvider.setApplicationContext(app);
        StubServer server = StubServer.start(0);
        SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()));
        return server;
    }

    /** Signs a new user of the server in; returns the user id. */
    public static String signIn(StubServer server) {
        String[] user = AccountRoutes.createUser(server, "premium@example.com");
        SessionController.setDefaultSession(new Session(user[0], user[1]));
        return user[0];
    }

    /** Runs the main looper until the condition holds (calls to the server finish on other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }
}
