/*
 * Checks, under Robolectric, that the terms screen loads its policy page into the web view and
 * titles its toolbar. It also checks that a progress dialog shows until the page finishes, and
 * that the back arrow closes the screen.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellalio.android.argus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsActivityTest {

    @Test
    public void loadsThePrivacyPageAndHidesProgressWhenDone() {
        TermsAndConditionsActivity activity = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://vendor-site.example/page/privacypolicy", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Terms & Privacy",
                ((TextView) activity.findViewById(R.id.activity_with_fragment_toolbar_textview)).getText().toString());

        // The progress dialog is read as the newest dialog Robolectric recorded during setup, so
        // it must be taken before any other dialog opens.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Robolectric's web view loads no real page, so the test calls onPageFinished itself on
        // the client the activity registered, which should dismiss the dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://vendor-site.example/page/privacypolicy");
        assertFalse(progress.isShowing());

        activity.findViewById(R.id.toolbar_back_arrow).performClick();
        assertTrue(activity.isFinishing());
    }
}
