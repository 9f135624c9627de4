/*
 * Checks that the technical support dialog is prefilled with the given text and lets the user
 * extend it. On confirm, the presenter hands off an email intent whose body carries the edited
 * text and the signed-in user's id. A listener records the show and dismiss calls so the test can
 * assert that each arrives once and in that order. The session set at the start is cleared
 * afterwards so later tests begin signed out.
 */
package com.tellalio.android.argus.rate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TechnicalSupportPresenterTest {

    @After
    public void signOut() {
        SessionController.setDefaultSession(null);
    }

    @Test
    public void reportIsSentAsSupportEmailAndListenerFollowsTheDialog() {
        // The user id placed in the session is what the mail body is expected to name.
        SessionController.setDefaultSession(new Session("user-7", "token-7"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        TechnicalSupportPresenter presenter = new TechnicalSupportPresenter();
        presenter.setDialogStateListener(new TechnicalSupportPresenter.DialogStateListener() {
            @Override
            public void onTechnicalSupportDialogShow() {
                events.add("show");
            }

            @Override
            public void onTechnicalSupportDialogDismiss() {
                events.add("dismiss");
            }
        });

        // open takes a supplier of the activity rather than the activity. The dialog is read only
        // after the main looper has run.
        presenter.open(() -> activity, "The graph is empty");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the text box itself, so it is cast straight to EditText and
        // its prefilled text checked.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("The graph is empty", input.getText().toString());
        input.append(" after a measurement");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps, and the recipient
        // goes in EXTRA_EMAIL rather than in the URI.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@vendor-site.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("The graph is empty after a measurement"));
        assertTrue(body.contains("User: user-7"));
        // Confirming closes the dialog, so the listener sees exactly one show followed by one
        // dismiss.
        assertEquals(List.of("show", "dismiss"), events);
    }
}
