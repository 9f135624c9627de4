/*
 * Shows the insight overlay on a bare activity and taps Next. It then checks that the details
 * overlay is the latest dialog and is showing, while the first overlay has been dismissed.
 */
package com.tellalio.android.argus.mealplans.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellalio.android.argus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InsightOverlayDialogTest {

    @Test
    public void nextOpensTheDetailsHintAndClosesTheOverlay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InsightOverlayDialog overlay = new InsightOverlayDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        overlay.show();

        overlay.findViewById(R.id.nextBtnView).performClick();
        // Moving the main looper's clock forward one second runs the work the click posts,
        // including anything delayed by up to that long, before the checks run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertTrue(ShadowDialog.getLatestDialog() instanceof InsightDetailsOverlayDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(overlay.isShowing());
    }
}
