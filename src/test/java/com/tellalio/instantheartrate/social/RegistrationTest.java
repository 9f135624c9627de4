/*
 * Drives the Registration activity's e-mail and Twitter sign-in against a fresh StubServer per
 * test, whose URL is stored as server_uri before any activity is built. Accounts and tokens are
 * seeded and read through the server's legacyPasswords and legacyTokens stores. enterEmail opens
 * the e-mail form, submits the address and waits until either the password step shows or the
 * address field gets an error. Tests then fill passwords, press done and wait for the activity to
 * finish or for a field error. waitFor is public and static, and other test classes reuse it.
 */
package com.tellalio.instantheartrate.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.tellalio.instantheartrate.R;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** E-mail sign-up and sign-in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_uri", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 250 times, sleeping 20 ms each time, so it waits about 5 seconds at most. When
     * time runs out it returns without failing, so the caller's assertions fail instead.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs the callbacks that background work posted to the main thread, and those
            // callbacks change the views being polled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Registration enterEmail(String email) throws InterruptedException {
        Registration activity = Robolectric.buildActivity(Registration.class).setup().get();
        activity.findViewById(R.id.register_email).performClick();
        ((EditText) activity.findViewById(R.id.register_set_email)).setText(email);
        activity.findViewById(R.id.register_login_next).performClick();
        // Waiting for either outcome lets the same helper serve both valid and invalid addresses.
        waitFor(() -> activity.findViewById(R.id.register_login_done).getVisibility() == View.VISIBLE
                || ((EditText) activity.findViewById(R.id.register_set_email)).getError() != null);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newAccountSignsUpAndReturnsItsToken() throws Exception {
        // No password is seeded for this address, so the new-account panel is expected.
        Registration activity = enterEmail("ann@example.org");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register_login_new).getVisibility());
        type(activity, R.id.register_password_new, "secret1");
        type(activity, R.id.register_password_repeat, "secret1");
        activity.findViewById(R.id.register_login_done).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String token = shadowOf(activity).getResultIntent().getStringExtra("access_token");
        // The returned token must be a key in legacyTokens that maps to the entered address, which
        // ties it to this server's sign-up.
        Map<String, String> tokens = server.store("legacyTokens");
        assertEquals("ann@example.org", tokens.get(token));
    }

    @Test
    public void existingAccountWithWrongPasswordStaysOnTheForm() throws Exception {
        // Seeding a password marks the address as an existing account, so the existing-account
        // panel is expected.
        server.<String>store("legacyPasswords").put("bob@example.org", "right");
        Registration activity = enterEmail("bob@example.org");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register_login_existing).getVisibility());
        type(activity, R.id.register_password_existing, "wrong");
        activity.findViewById(R.id.register_login_done).performClick();
        EditText password = activity.findViewById(R.id.register_password_existing);
        // A rejected password marks the password field with an error and leaves the activity open.
        waitFor(() -> password.getError() != null);

        assertFalse(activity.isFinishing());
        assertNotNull(password.getError());
    }

    @Test
    public void signInWithoutPasswordStaysOnTheForm() throws Exception {
        server.<String>store("legacyPasswords").put("cid@example.org", "right");
        Registration activity = enterEmail("cid@example.org");
        activity.findViewById(R.id.register_login_done).performClick();
        EditText password = activity.findViewById(R.id.register_password_existing);
        // The wait ends on either an error or finishing, but only staying open is asserted, so an
        // error message is not required.
        waitFor(() -> password.getError() != null || activity.isFinishing());

        assertFalse(activity.isFinishing());
    }

    @Test
    public void invalidEmailIsMarked() throws Exception {
        Registration activity = enterEmail("not-an-address");
        EditText email = activity.findViewById(R.id.register_set_email);
        // The address error is shown on the e-mail field, and its text must contain Invalid.
        waitFor(() -> email.getError() != null);
        assertTrue(String.valueOf(email.getError()).contains("Invalid"));
    }

    @Test
    public void twitterSignInExchangesThePageResultForAToken() throws Exception {
        Registration activity = Robolectric.buildActivity(Registration.class).setup().get();
        activity.findViewById(R.id.register_twitter).performClick();
        // The Twitter button starts RegistrationWebView for a result; receiveResult then plays
        // back that page's answer.
        android.content.Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RegistrationWebView.class.getName(), page.getComponent().getClassName());

        // The JSON extra is a percent-encoded query string; the token the activity returns must
        // map to twitter:tw-42 in legacyTokens.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK,
                new android.content.Intent().putExtra("JSON", "?json=%7B%22twitter%22%3A%22tw-42%22%7D"));
        waitFor(activity::isFinishing);

        String token = shadowOf(activity).getResultIntent().getStringExtra("access_token");
        assertEquals("twitter:tw-42", server.<String>store("legacyTokens").get(token));
    }
}
