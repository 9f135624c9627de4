/*
 * Exercises the calorie settings screen against a stub server. The first test checks that the done
 * button stays hidden until the profile is complete and that finishing stores a daily calorie goal
 * on the server. The second checks that switching units shows the weight in pounds while the
 * repository keeps kilograms. setUp points the app's server setting at the stub and registers
 * CheckInsSyncService for binding. Both tests wait for the view switcher to leave its loading
 * child before touching the fields.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CaloriesSettingsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextProvider.setApplicationContext(app);
        server = StubServer.start(0);
        // Storing the stub's address in SecretSettingsPreferences sends the app's requests to the
        // stub.
        SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()));
        // Robolectric completes bindService only for components registered this way. The binder
        // given is the one a freshly created CheckInsSyncService returns from onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                Robolectric.buildService(CheckInsSyncService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        SessionController.setDefaultSession(null);
        server.stop();
    }

    @Test
    public void doneShowsOnlyOnceTheProfileIsCompleteAndThenStoresTheDailyBudget() throws Exception {
        // createUser returns the id at index 0 and the token at index 1, which Session takes in
        // that order.
        String[] user = AccountRoutes.createUser(server, "k@example.com");
        Map<String, Object> profile = server.<Map<String, Object>>store("users").get(user[0]);
        profile.put("weight", 70.0);
        // a new sign-up has no units: the default shown counts
        profile.put("birthday", 315532800000L);
        SessionController.setDefaultSession(new Session(user[0], user[1]));

        CaloriesSettingsActivity activity = Robolectric.buildActivity(CaloriesSettingsActivity.class).setup().get();
        ViewSwitcher switcher = activity.findViewById(R.id.view_switcher_progress_settings);
        // Up to 200 rounds of 20 ms, about four seconds, for the switcher to show child 1, the
        // form. The loop itself does not assert, so a timeout surfaces in the asserts below.
        for (int i = 0; i < 200 && switcher.getDisplayedChild() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView accuracy = activity.findViewById(R.id.text_view_calories_accuracy);
        View done = activity.findViewById(R.id.toolbar_done);
        // Weight and birthday are set but gender is not, so accuracy is 75% and done stays
        // invisible.
        assertEquals("Calorie accuracy: 75%", accuracy.getText().toString());
        assertEquals(View.INVISIBLE, done.getVisibility());

        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_settings_setup_calories);
        RadioGroup gender = (RadioGroup) fragment.mOptionsValues.get(SettingsHelper.OPTION_GENDER).control;
        // Checking the second radio button fills the last missing field. The next asserts run
        // without idling, so the screen reacts to the change at once.
        gender.check(gender.getChildAt(1).getId());

        assertEquals("Calorie accuracy: 100%", accuracy.getText().toString());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(activity.isFinishing());
        // The goal is saved after the activity finishes, so the stored profile is polled up to 100
        // × 20 ms for a goals map.
        for (int i = 0; i < 100 && profile.get("goals") == null; i++) Thread.sleep(20);
        // Only a lower bound is checked: the stored calorie goal must exceed 1000.
        assertTrue(((Number) ((Map<?, ?>) profile.get("goals")).get("calories")).intValue() > 1000);
    }

    @Test
    public void switchingToImperialShowsTheWeightInPoundsAndKeepsItInKilograms() throws Exception {
        String[] user = AccountRoutes.createUser(server, "i@example.com");
        Map<String, Object> profile = server.<Map<String, Object>>store("users").get(user[0]);
        profile.put("weight", 70.0);
        // Starting in metric makes the selection below a real change of units.
        profile.put("units", "metric");
        SessionController.setDefaultSession(new Session(user[0], user[1]));
        CaloriesSettingsActivity activity = Robolectric.buildActivity(CaloriesSettingsActivity.class).setup().get();
        ViewSwitcher switcher = activity.findViewById(R.id.view_switcher_progress_settings);
        for (int i = 0; i < 200 && switcher.getDisplayedChild() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_settings_setup_calories);

        ((Spinner) fragment.mOptionsValues.get(SettingsHelper.OPTION_UNITS).control).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        EditText weight = (EditText) fragment.mOptionsValues.get(SettingsHelper.OPTION_WEIGHT).control;
        // 70 kg in pounds is 70 × 2.2046 ≈ 154.32, shown with one decimal as 154.3.
        assertEquals("154.3", weight.getText().toString());

        weight.setText("165");
        // 165 lb converted back is 165 ÷ 2.2046 ≈ 74.84 kg. The edit reaches the repository
        // without idling the looper.
        assertEquals(74.84, TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getWeight(), 0.01);
    }
}
