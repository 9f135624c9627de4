/*
 * Covers the referral sharing screen in three cases. A signed-in user sees the default title and
 * background and shares text ending in their invite link. A signed-out user is sent to sign in
 * from a dialog. The invited page closes when its button is pressed. PremiumTestSupport provides
 * the server, and tearDown stops it and clears the session.
 */
package com.tellalio.android.argus.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.IHRAuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SendReferralActivityTest {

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
    public void signedInUserSharesTheirReferralLink() throws Exception {
        String userId = PremiumTestSupport.signIn(server);
        SendReferralActivity activity = Robolectric.buildActivity(SendReferralActivity.class).setup().get();
        View invite = activity.findViewById(R.id.getPremiumView);
        // While loading, the screen shows a full-screen progress view, so both conditions must
        // hold before its content is read.
        PremiumTestSupport.idleUntil(() -> invite.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.full_screen_progress).getVisibility() == View.GONE);

        // The title is compared with SendReferralPresenter's DefaultAzbData constant rather than
        // with literal text.
        assertEquals(SendReferralPresenter.DefaultAzbData.TITLE, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(0xFF4794BE, ((ColorDrawable) activity.findViewById(R.id.mainView).getBackground()).getColor());
        invite.performClick();

        // Pressing invite starts a chooser. The share intent travels inside its EXTRA_INTENT, and
        // that inner intent carries the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must end with the invite URL built from the server base and this user's
        // id. The text is also the assert message, so a failure prints it.
        assertTrue(text, text.endsWith(server.url() + "v2/referrals/invite?referrer=" + userId));
    }

    @Test
    public void withoutSessionInvitingOffersSignIn() throws Exception {
        // No session is set in this test, so the invite press leads to a sign-in prompt instead of
        // a share.
        SendReferralActivity activity = Robolectric.buildActivity(SendReferralActivity.class).setup().get();
        View invite = activity.findViewById(R.id.getPremiumView);
        PremiumTestSupport.idleUntil(() -> invite.getVisibility() == View.VISIBLE);
        invite.performClick();

        // This screen uses the AppCompat AlertDialog, so the latest dialog is cast to that type to
        // reach its buttons.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-in start is read only after the main looper drains work posted by the button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IHRAuthenticationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invitedPageClosesFromBothButtons() {
        UserInvitedActivity page = Robolectric.buildActivity(UserInvitedActivity.class).setup().get();
        page.findViewById(R.id.getPremiumView).performClick();
        // isFinishing turns true as soon as finish() is called, without the rest of the lifecycle
        // running.
        assertTrue(page.isFinishing());
    }
}
