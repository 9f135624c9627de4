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
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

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
        SessionController.setDefaultSession(null);
    }

    @Test
    public void connectedServiceIsSyncedFromTheList() throws Exception {
        PremiumTestSupport.signIn(server);
        DevicesAndApplicationsActivity activity = Robolectric.buildActivity(DevicesAndApplicationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view_devices);
        PremiumTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        row(list, 1).findViewById(R.id.device_connect).performClick();
        Intent connect = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenWebViewActivity.class.getName(), connect.getComponent().getClassName());
        String connectUrl = connect.getParcelableExtra("ADDRESS_KEY").toString();
        assertEquals(server.url() + "v2/connect/scale/authorize", connectUrl);

        // the connect page answers the service's JSON, which the web screen returns
        String json = get(connectUrl);
        shadowOf(activity).receiveResult(connect, Activity.RESULT_OK, new Intent().putExtra("RAW_JSON", json));
        View scale = row(list, 1);
        assertEquals("Connected", ((TextView) scale.findViewById(R.id.device_state)).getText().toString());

        scale.findViewById(R.id.device_sync).performClick();
        Map<String, Long> synced = server.store("community.last_sync");
        PremiumTestSupport.idleUntil(() -> synced.size() == 1);
        assertTrue(synced.keySet().iterator().next().endsWith("/scale"));
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        DevicesAndApplicationsActivity activity = Robolectric.buildActivity(DevicesAndApplicationsActivity.class).setup().get();
        View retry = activity.findViewById(R.id.container_retry_initial_loading_data);
        PremiumTestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_view_devices).getVisibility());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "OAuth " + SessionController.getDefaultSession().getAccessToken());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
