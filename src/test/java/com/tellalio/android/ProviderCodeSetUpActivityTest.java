/*
 * Redeems codes on ProviderCodeSetUpActivity, opened with PROMO_CODE set to true, against the stub
 * server, and covers three outcomes. A code with no product gives a success dialog whose continue
 * control makes the user premium, starts PostPremiumActivity and finishes the screen. An unknown
 * code shows an error alert and grants nothing. A code bound to a product opens
 * CodeRedeemedActivity with that product and code as extras instead of granting premium. setUp
 * signs in and builds a new activity for every test, and tearDown clears the static session and
 * premium status.
 */
package com.tellalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PremiumRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProviderCodeSetUpActivityTest {

    private StubServer server;
    private ProviderCodeSetUpActivity activity;

    @Before
    public void setUp() throws Exception {
        server = PremiumTestSupport.startServer();
        PremiumTestSupport.signIn(server);
        activity = Robolectric.buildActivity(ProviderCodeSetUpActivity.class,
                new Intent().putExtra(ProviderCodeSetUpActivity.PROMO_CODE, true)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        SessionController.setDefaultSession(null);
        UserProfile.setPremiumStatus(null);
    }

    @Test
    public void codeTheServerKnowsIsRedeemedAndMakesThePremium() throws Exception {
        // A null product is the case without a purchase; compare the product-bound code of the
        // third test.
        PremiumRoutes.addCode(server, "CLINIC-7", null, 10);

        redeem("CLINIC-7");
        // The wait ends once the latest dialog is not a ProgressDialog, so the success dialog is
        // read rather than a progress one.
        PremiumTestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog success = ShadowDialog.getLatestDialog();
        success.findViewById(R.id.continueLayout).performClick();
        // A second wait follows the click because premium status is only checked after the looper
        // work that the click triggers has run.
        PremiumTestSupport.idleUntil(() -> PremiumStatus.isPremium(UserProfile.getPremiumStatus()));

        assertTrue(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        assertEquals(PostPremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownCodeShowsTheError() throws Exception {
        redeem("NO-SUCH-CODE");
        PremiumTestSupport.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        // The alert title carries both parts, the word Error and the invalid_promo_code text,
        // joined by a newline.
        assertEquals("Error\n" + activity.getString(R.string.invalid_promo_code),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
    }

    @Test
    public void codeThatNeedsAPurchaseOpensTheOfferForItsProduct() throws Exception {
        PremiumRoutes.addCode(server, "TRIAL-1Y", "com.fitnessbuddy.premium.instantheartrate.1y.30usd.trial.7d", 10);

        redeem("TRIAL-1Y");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        PremiumTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeRedeemedActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("com.fitnessbuddy.premium.instantheartrate.1y.30usd.trial.7d", offer.getStringExtra("PRODUCT_ID"));
        assertEquals("TRIAL-1Y", offer.getStringExtra("REFERRAL_CODE"));
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
    }

    private void redeem(String code) {
        ((EditText) activity.findViewById(R.id.editText)).setText(code);
        activity.findViewById(R.id.redeemButton).performClick();
    }
}
