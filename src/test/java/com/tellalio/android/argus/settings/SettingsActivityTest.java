/*
 * Drives the main settings screen against a stub server with a freshly created, signed-in user.
 * Edited name and weight are saved when the screen closes. Account deletion either succeeds or,
 * with the server's sessions cleared, fails with a toast. Seven quick logo taps open the secret
 * settings, age-based zones fill and lock the maximum, and an intent extra opens the support
 * sheet. open() builds the screen and keeps its controller so tearDown can close a screen left
 * open. waitFor is the shared polling step and asserts its condition at the end.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.preferences.secret_settings.SecretSettingsActivity;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private StubServer server;
    private String[] user;
    /**
     * Holds the screen the current test opened, or null once a test has closed it itself, which
     * tells tearDown whether to close it.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationContextProvider.setApplicationContext(app);
        server = StubServer.start(0);
        SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()));
        // Registers the sync service's binder with Robolectric so the screen's bind to
        // CheckInsSyncService connects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                Robolectric.buildService(CheckInsSyncService.class).create().get().onBind(null));
        // Each test starts with a new account whose id and token become the default session.
        user = AccountRoutes.createUser(server, "s@example.com");
        SessionController.setDefaultSession(new Session(user[0], user[1]));
    }

    @After
    public void tearDown() {
        // The screen's pending profile loads end with it, so none reaches a later test.
        if (controller != null) controller.pause().stop().destroy();
        SessionController.setDefaultSession(null);
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of a 20 ms sleep plus a main looper idle, roughly four seconds,
        // stopping as soon as the condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop makes a timeout fail here rather than in a later, less
        // clear assert.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen and waits until the profile arrived and the rows are built. */
    private ActivityController<SettingsActivity> open() throws InterruptedException {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        ViewSwitcher switcher = activity.findViewById(R.id.view_switcher_progress_settings);
        waitFor(() -> switcher.getDisplayedChild() == 1);
        // Five more short rounds after the switch flips let rows built by later posted work appear
        // before a test reads them.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    private static SettingsFragment fragment(SettingsActivity activity, int id) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(id);
    }

    @Test
    public void editedNameAndWeightAreSavedOnTheServerWhenTheScreenIsLeft() throws Exception {
        SettingsActivity activity = open().get();

        ((EditText) activity.findViewById(R.id.edit_text_user_full_name)).setText("Ann Lee");
        SettingsFragment personal = fragment(activity, R.id.fragment_settings_personal);
        ((EditText) personal.mOptionsValues.get(SettingsHelper.OPTION_WEIGHT).control).setText("80");
        // Leaving the screen triggers the save, so the lifecycle is run through destroy. The field
        // is cleared so tearDown does not close the screen a second time.
        controller.pause().stop().destroy();
        controller = null;

        Map<String, Object> stored = server.<Map<String, Object>>store("users").get(user[0]);
        // The save reaches the server after the screen is gone, so the name is polled. The weight
        // is checked afterwards, once the same save has landed.
        waitFor(() -> "Ann Lee".equals(stored.get("name")));
        assertEquals(80.0, ((Number) stored.get("weight")).doubleValue(), 0.001);
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndReportsSuccess() throws Exception {
        SettingsActivity activity = open().get();

        // The delete action asks for confirmation, and the positive button of that dialog starts
        // the deletion.
        activity.findViewById(R.id.action_delete_acccount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Success is shown by a newer dialog whose message is the success string. The message view
        // can be null while another dialog is still the latest.
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView message = latest.findViewById(android.R.id.message);
            return message != null && message.getText().toString().equals(app.getString(R.string.dialog_account_delete_success_message));
        });
        assertFalse(server.store("users").containsKey(user[0]));
    }

    @Test
    public void aRefusedDeletionTellsTheUserTheAccountStays() throws Exception {
        SettingsActivity activity = open().get();
        // Clearing the server's sessions leaves the user's token unknown, so the delete request is
        // refused.
        server.store("sessions").clear();

        activity.findViewById(R.id.action_delete_acccount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The refusal shows as a toast with exactly this text, and the user is still in the store.
        waitFor(() -> "There is error from server, account is not deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store("users").containsKey(user[0]));
    }

    @Test
    public void sevenQuickTapsOnTheLogoOpenTheSecretSettingsAndAPauseStartsOver() throws Exception {
        SettingsActivity activity = open().get();
        android.view.View logo = activity.findViewById(R.id.image_view_tellalio_logo);

        // Six taps, then a 600 ms pause before the seventh. The pause restarts the count, so
        // nothing is started.
        for (int i = 0; i < 6; i++) logo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        logo.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The tap after the pause began a new count of one, so six more make seven quick taps and
        // open the secret settings.
        for (int i = 0; i < 6; i++) logo.performClick();
        assertEquals(SecretSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zonesBasedOnAgeTakeTheMaximumFromTheBirthdayAndLockTheManualRows() throws Exception {
        // A birthday 40 years and a day ago gives age 40, so the age-based maximum is 220 − 40 =
        // 180.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -40);
        birthday.add(Calendar.DAY_OF_YEAR, -1);
        server.<Map<String, Object>>store("users").get(user[0]).put("birthday", birthday.getTimeInMillis());
        SettingsActivity activity = open().get();
        SettingsFragment zones = fragment(activity, R.id.fragment_heart_rate_zones_calculation);

        ((SwitchCompat) zones.mOptionsValues.get(SettingsActivity.OPTION_ID_HEARTRATE_AGE).control).setChecked(true);
        // Idling after the switch lets its listener fill the maximum and disable the manual rows.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("180", ((EditText) zones.mOptionsValues.get(SettingsActivity.OPTION_ID_IHR_MAXIMUMHR).control).getText().toString());
        assertFalse(zones.mOptionsValues.get(SettingsActivity.OPTION_ID_IHR_MAXIMUMHR).control.isEnabled());
        assertFalse(zones.mOptionsValues.get(SettingsActivity.OPTION_ID_IHR_RESTING).control.isEnabled());
        assertEquals(180.0, InstantHeartRateSettingsHelper.getMaximumHeartRate(app, 0), 0.001);
    }

    @Test
    public void theSupportSheetOpensWhenTheInsightsBannerAsksForIt() {
        // The extra's key comes from GeneralSettingsActivity's getter. Building through the
        // controller field lets tearDown close this screen.
        android.content.Intent intent = new android.content.Intent(app, SettingsActivity.class)
                .putExtra(GeneralSettingsActivity.getSHOW_TECHNICAL_SUPPORT(), true);
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();

        // The sheet is already showing after setup, with no server wait, and its reportBug view
        // marks it as the support sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.reportBug) != null);
    }
}
