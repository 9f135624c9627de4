/*
 * Runs the device-statistics Uploader against a fresh StubServer. check must report true before an
 * upload, and compilePublish must trim screen-on samples to Config.SAMPLES_TO_UPLOAD. After
 * publish stores the stats, check must report false. The server URL goes into server_uri before
 * AppParams is initialised, and the finally block stops the server even when an assertion fails.
 */
package com.tellalio.instantheartrate.accelerometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.preference.PreferenceManager;

import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.social.RegistrationTest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The device-statistics study's check and upload against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploaderTest {
    @Test
    public void uploadedSamplesEndTheInvitation() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("server_uri", server.url()).commit();
            AppParams.initInstance(RuntimeEnvironment.getApplication());
            Uploader uploader = new Uploader();
            assertTrue(uploader.check());

            ArrayList<long[]> on = new ArrayList<>();
            // This makes 2·SAMPLES_TO_UPLOAD + 2 rows, each with a first column rising by 20 and
            // then t, 2t, 3t, so trimming to the cap is visible.
            for (long t = 0; t < 2 * Config.SAMPLES_TO_UPLOAD + 2; t++) {
                on.add(new long[]{t * 20, t, 2 * t, 3 * t});
            }
            // The same list is passed for both arguments; only the data_screen_on array's length
            // is checked.
            String json = uploader.compilePublish(on, on);
            assertEquals(Config.SAMPLES_TO_UPLOAD, new JSONObject(json).getJSONArray("data_screen_on").length());
            uploader.publish(json, "sensor");

            Map<String, Map<String, String>> stats = server.store("legacyDeviceStats");
            // The upload completes asynchronously, so the test polls until the server has an entry
            // keyed by Build.DEVICE, whose type must be the one given to publish.
            RegistrationTest.waitFor(() -> stats.containsKey(Build.DEVICE));
            assertEquals("sensor", stats.get(Build.DEVICE).get("type"));
            assertFalse(uploader.check());
        } finally {
            server.stop();
        }
    }
}
