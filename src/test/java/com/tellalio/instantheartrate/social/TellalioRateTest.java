/*
 * Checks under Robolectric that a TellalioRate set to count days, with a negative day delay, opens
 * its rating dialog on the first rate call but opens none on a second call.
 */
package com.tellalio.instantheartrate.social;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TellalioRateTest {
    @Test
    public void daysDelayShowsThePromptOnceWhenDue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TellalioRate rate = new TellalioRate(activity);
        rate.setDelayType(TellalioRate.TYPE_DAYS);
        rate.setDelayDays(-1); // no waiting

        rate.rate(activity, "Rate?", "Later", "Rate");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);

        // Clearing the shadow's record of the latest dialog means a null afterwards can only show
        // that the second rate call opened no dialog.
        ShadowDialog.reset();
        rate.rate(activity, "Rate?", "Later", "Rate");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
