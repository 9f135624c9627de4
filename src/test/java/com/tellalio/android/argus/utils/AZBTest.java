/*
 * Checks AZB's app settings sync against a local StubServer. setUp points
 * SecretSettingsPreferences at that server before each test, and tearDown stops it. The tests
 * cover values copied from the server's app_settings store, defaults for keys the server lacks,
 * and settings kept from an earlier sync when a later sync runs with the server stopped.
 */
package com.tellalio.android.argus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.settings.VersionRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AZBTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port; the chosen address is read back through url() and stored
        // as the server URI.
        server = StubServer.start(0);
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        SecretSettingsPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerUri(Uri.parse(server.url()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncFillsSettingsFromServer() {
        server.store("app_settings").put("com.tellalio.instantheartrate.full", Map.of(
                "provider-code-purchase", true,
                "product-ids", Map.of("productIds", "a.monthly,b.yearly"),
                "lesson-notifications", Map.of("day-2-inactive-message", "Come back")));

        // blockingGet waits for the sync to finish, so the getters below read the stored result.
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();

        assertTrue(AZB.getProviderCodePurchase());
        assertEquals("a.monthly,b.yearly", AZB.GetProductIds().get("productIds"));
        assertEquals("Come back", AZB.getLessonNotifications().get("day-2-inactive-message"));
    }

    @Test
    public void settingsTheServerLacksReadAsDefaults() {
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();

        assertFalse(AZB.getProviderCodeLocationRequest());
        // 5 is the scroll duration read when the server sends none.
        assertEquals(5, AZB.GetADScrollDurationInSeconds());
        assertNull(AZB.getMonitorBannerSet());
        assertTrue(AZB.getLessonNotifications().isEmpty());
    }

    @Test
    public void keptSettingsStayWhenServerFailsAndAreNotFetchedAgainInTheSameRun() {
        server.store("app_settings").put("com.tellalio.instantheartrate.full", Map.of("next-lesson-btn", true));
        int version = VersionRetriever.getVersionCode();
        AZB.syncAppSettingsIfNeeded(version).blockingGet();
        server.stop();

        // The second sync uses the same version code and runs after the server is stopped;
        // next-lesson-btn must still read true from the first sync.
        AZB.syncAppSettingsIfNeeded(version).blockingGet();

        assertTrue(AZB.getNextLessonBtn());
    }
}
