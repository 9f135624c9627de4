/*
 * Checks when the rate prompt appears and what each answer in its dialogs leads to. Robolectric's
 * package manager stands in for install time and version code. Both are changed on the shared
 * PackageInfo, and a new RateUsController is built after each change so it reads the current
 * values. State written through RateUsSharedPreferences carries over to later controllers in the
 * same test, which is how a snooze or an answer shows up in the next check.
 */
package com.tellalio.android.argus.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RateUsControllerTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000; the L suffix keeps the product in
     * long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Activity activity;
    private PackageInfo packageInfo;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The mutable PackageInfo is the record the shadow package manager serves, so later writes
        // to firstInstallTime or versionCode are seen by controllers built afterwards.
        packageInfo = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
    }

    private void installedDaysAgo(int days) {
        // An int times a long is computed in long, so 4 days sets the install time 345,600,000 ms
        // before now.
        packageInfo.firstInstallTime = System.currentTimeMillis() - days * DAY;
    }

    private void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Button handlers may post work, so the main looper is drained before the next dialog is
        // read or asserted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void promptsOnceInstalledLongEnoughAndSnoozesAfterShowing() {
        // One day after install is too soon and four days is enough, so the default wait lies
        // between them.
        installedDaysAgo(1);
        assertFalse(new RateUsController(activity).shouldShowRateUsDialog());
        installedDaysAgo(4);
        RateUsController controller = new RateUsController(activity);
        assertTrue(controller.shouldShowRateUsDialog());

        controller.showRateUsDialog(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Showing the dialog itself pushes the next prompt back, so a fresh controller answers
        // false at once.
        assertFalse(new RateUsController(activity).shouldShowRateUsDialog());
    }

    @Test
    public void yesThenRateOpensTheStoreAndNeverPromptsAgain() {
        RateUsController controller = new RateUsController(activity);
        controller.showRateUsDialog(activity);
        // The first positive press answers the first dialog. The second press lands on the dialog
        // that follows it and leads to the store intent checked below.
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // The prompt time is moved to 1 so the snooze no longer holds the answer at false; a false
        // result must then come from the rating given.
        new RateUsSharedPreferences(activity).setPromptAfter(1);
        assertFalse(new RateUsController(activity).shouldShowRateUsDialog());
    }

    @Test
    public void noOpensSupportReportAndPromptsAgainOnlyAfterAnUpdate() {
        new RateUsController(activity).showRateUsDialog(activity);
        click(DialogInterface.BUTTON_NEGATIVE);
        // A negative answer leaves a dialog showing, the follow-up that the test name calls the
        // support report.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        RateUsSharedPreferences preferences = new RateUsSharedPreferences(activity);
        preferences.setPromptAfter(1);
        assertFalse(new RateUsController(activity).shouldShowRateUsDialog());

        // A version code one past the stored one counts as an update, which makes the prompt
        // eligible again after a refusal.
        packageInfo.versionCode = preferences.getCurrentVersion() + 1;
        assertTrue(new RateUsController(activity).shouldShowRateUsDialog());
    }

    @Test
    public void legacyUpgradePromptsAtOnceAndRemoteDaysSetTheWait() {
        installedDaysAgo(4);
        HashMap<String, Object> rater = new HashMap<>();
        rater.put("days", 10);
        // With the rater map giving 10 days, four days since install is too short.
        assertFalse(new RateUsController(activity, rater).shouldShowRateUsDialog());

        // The legacy-upgrade flag skips the wait, so the same four days now pass.
        new RateUsSharedPreferences(activity).setUpgradedFromLegacy(true);
        assertTrue(new RateUsController(activity, rater).shouldShowRateUsDialog());
    }
}
