/*
 * Checks the heart-rate zone settings screen against a stub server. A resting rate typed in is
 * stored. Switching to age-based zones fills the maximum from the birthday and locks both manual
 * rows. Switching back unlocks the maximum and clears the age-based setting. Rows are read from
 * the fragment's mOptionsValues by the numeric ids that the asserts tie to each helper value.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InstantHeartRateSettingsActivityTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationContextProvider.setApplicationContext(app);
        server = StubServer.start(0);
        SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()));
    }

    @After
    public void tearDown() {
        SessionController.setDefaultSession(null);
        server.stop();
    }

    /**
     * Returns a row's control cast to EditText, so an id whose control is another widget throws
     * ClassCastException.
     */
    private static EditText edit(SettingsFragment zones, int id) {
        return (EditText) zones.mOptionsValues.get(id).control;
    }

    @Test
    public void manualZonesAreKeptAndZonesBasedOnAgeTakeTheMaximumFromTheBirthday() throws Exception {
        String[] user = AccountRoutes.createUser(server, "z@example.com");
        // A birthday 40 years and one day ago makes the age exactly 40 on any run date, since the
        // extra day keeps the birthday from falling today.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -40);
        birthday.add(Calendar.DAY_OF_YEAR, -1);
        server.<Map<String, Object>>store("users").get(user[0]).put("birthday", birthday.getTimeInMillis());
        SessionController.setDefaultSession(new Session(user[0], user[1]));

        InstantHeartRateSettingsActivity activity = Robolectric.buildActivity(InstantHeartRateSettingsActivity.class).setup().get();
        SettingsFragment zones = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_with_fragment_container);
        // Polls up to 200 × 20 ms until the fragment holds at least three rows.
        for (int i = 0; i < 200 && zones.mOptionsValues.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        edit(zones, 22).setText("55");
        // setText reaches the stored setting without idling, so the read right after already gives
        // 55.
        assertEquals(55.0, InstantHeartRateSettingsHelper.getRestingHeartRate(app, 0), 0.001);

        ((SwitchCompat) zones.mOptionsValues.get(67).control).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The age-based maximum for 40 years is 220 − 40 = 180, which fills the maximum field and
        // is stored.
        assertEquals("180", edit(zones, 23).getText().toString());
        assertEquals(180.0, InstantHeartRateSettingsHelper.getMaximumHeartRate(app, 0), 0.001);
        // While age-based zones are on, both the resting and the maximum fields are disabled.
        assertFalse(edit(zones, 22).isEnabled());
        assertFalse(edit(zones, 23).isEnabled());

        ((SwitchCompat) zones.mOptionsValues.get(67).control).setChecked(false);
        // Turning the switch off re-enables the maximum field and clears the age-based flag in
        // storage.
        assertTrue(edit(zones, 23).isEnabled());
        assertFalse(InstantHeartRateSettingsHelper.isBasedOnAge(app));
    }
}
