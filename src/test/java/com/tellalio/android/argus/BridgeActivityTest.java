/*
 * Checks the result BridgeActivity returns from its confirmation dialog. confirm opens the screen
 * with a message, clicks OK and waits for it to finish. With a signed-in user the result is
 * RESULT_OK, and its code extra must map to that user's id in the server's community.login_tokens
 * store. Without a sign-in the same click ends in RESULT_CANCELED. A third test opens the screen
 * with only a source extra and checks that a pause and resume still leave exactly one dialog,
 * showing bridge_default_message.
 */
package com.tellalio.android.argus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {

    private StubServer server;

    /**
     * Only the server is started here; each test signs in itself when it needs a user, which
     * refusedCallIsCancelled never does.
     */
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
    public void confirmedRequestReturnsTheUsersLoginCode() throws Exception {
        String userId = PremiumTestSupport.signIn(server);
        BridgeActivity activity = confirm();

        String code = shadowOf(activity).getResultIntent().getStringExtra("code");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(userId, server.store("community.login_tokens").get(code));
    }

    @Test
    public void refusedCallIsCancelled() throws Exception {
        // confirm() clicks OK here too, so the cancelled result comes from the missing sign-in,
        // not from a refusal in the dialog.
        BridgeActivity activity = confirm();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutMessageOneDialogShowsTheDefaultTextAfterResuming() {
        ActivityController<BridgeActivity> controller = Robolectric.buildActivity(BridgeActivity.class,
                new Intent().putExtra("source", "web")).setup();
        controller.pause().resume();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textMessage);
        assertEquals(controller.get().getString(R.string.bridge_default_message), text.getText().toString());
    }

    private BridgeActivity confirm() throws InterruptedException {
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class,
                new Intent().putExtra("message", "Sign in on the web?")).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        PremiumTestSupport.idleUntil(activity::isFinishing);
        return activity;
    }
}
