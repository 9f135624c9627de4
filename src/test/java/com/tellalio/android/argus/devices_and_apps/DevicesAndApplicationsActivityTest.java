/*
 * Robolectric tests for the devices-and-apps screen against a StubServer. The first test signs in,
 * reaches the screen through the devices deep link and waits for four rows. It connects rows 0 and
 * 1 by loading each connect page and handing that page's result back to the screen. The server
 * must then hold both connections for the user, and a sync on row 1 must record one "scale" sync.
 * The second test opens the screen with nobody signed in and expects the retry view instead of the
 * list.
 */
package com.tellalio.android.argus.devices_and_apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.FullScreenWebViewActivityTest;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DevicesAndApplicationsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PremiumTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // The first test signs in; clearing the session keeps the next test from starting signed
        // in.
        SessionController.setDefaultSession(null);
    }

    @Test
    public void servicesConnectedThroughTheirWebPagesFromTheDevicesLinkAreSynced() throws Exception {
        String userId = PremiumTestSupport.signIn(server);
        Activity link = Robolectric.buildActivity(ParseDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, DeepLinkUtils.URI_DEVICES)).setup().get();
        DevicesAndApplicationsActivity activity = Robolectric.buildActivity(DevicesAndApplicationsActivity.class,
                shadowOf(link).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.list_view_devices);
        PremiumTestSupport.idleUntil(() -> list.getAdapter() != null);
        // Four rows are expected; rows 0 and 1 are the two connected below.
        assertEquals(4, list.getAdapter().getCount());

        for (int position : new int[]{0, 1}) {
            row(list, position).findViewById(R.id.device_connect).performClick();
            Intent connect = shadowOf(activity).getNextStartedActivity();
            // `loadPage` runs the connect page for the intent; the page must have finished before
            // its result is read.
            FullScreenWebViewActivity page = FullScreenWebViewActivityTest.loadPage(connect);
            assertTrue(page.isFinishing());
            // Feeds the page's result code and data back as the activity result, the way a real
            // return from that page would.
            shadowOf(activity).receiveResult(connect, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            // The row is rebuilt so the text reflects the state after the result.
            assertEquals("Connected", ((TextView) row(list, position).findViewById(R.id.device_state)).getText().toString());
        }
        // Row 0 and row 1 must have connected "bloodpressure" and "scale"; a set, so the order
        // does not matter.
        assertEquals(Set.of("bloodpressure", "scale"), server.store("community.connections").get(userId));

        row(list, 1).findViewById(R.id.device_sync).performClick();
        Map<String, Long> synced = server.store("community.last_sync");
        // The sync runs in the background, so the test waits for its single entry; the key's
        // "/scale" suffix shows that row 1 is the scale.
        PremiumTestSupport.idleUntil(() -> synced.size() == 1);
        assertTrue(synced.keySet().iterator().next().endsWith("/scale"));
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        // This test signs nobody in before the screen loads, and the load is expected to fail.
        DevicesAndApplicationsActivity activity = Robolectric.buildActivity(DevicesAndApplicationsActivity.class).setup().get();
        View retry = activity.findViewById(R.id.container_retry_initial_loading_data);
        PremiumTestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_view_devices).getVisibility());
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view each call, so reads after a state change see current data.
        return list.getAdapter().getView(position, null, list);
    }
}
