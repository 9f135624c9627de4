/*
 * Runs CodeRedeemedActivity against the stub server for a code bound to a yearly trial product.
 * The test signs in, registers the code, opens the offer with PRODUCT_ID and REFERRAL_CODE extras
 * and checks the claim label. Clicking claim alone must not record a redemption. Only after the
 * store reports the purchase through the activity's PaymentViewModel must the server's
 * promoRedemptions store gain a code/user entry and a success dialog appear.
 */
package com.tellalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentViewModel;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.premium.PremiumTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PremiumRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CodeRedeemedActivityTest {

    private static final String YEARLY_TRIAL = "com.fitnessbuddy.premium.instantheartrate.1y.30usd.trial.7d";

    private StubServer server;

    /**
     * SessionController and UserProfile are reset through static setters, so a later test in the
     * same process starts with no session and no premium status.
     */
    @After
    public void tearDown() {
        server.stop();
        SessionController.setDefaultSession(null);
        UserProfile.setPremiumStatus(null);
    }

    @Test
    public void buyingTheCodesProductRedeemsTheCode() throws Exception {
        server = PremiumTestSupport.startServer();
        String userId = PremiumTestSupport.signIn(server);
        PremiumRoutes.addCode(server, "TRIAL-1Y", YEARLY_TRIAL, 10);
        CodeRedeemedActivity offer = Robolectric.buildActivity(CodeRedeemedActivity.class, new Intent()
                .putExtra("PRODUCT_ID", YEARLY_TRIAL).putExtra("REFERRAL_CODE", "TRIAL-1Y")).setup().get();
        assertEquals(String.format(offer.getString(R.string.claim_my_trail), "TRIAL"),
                ((TextView) offer.findViewById(R.id.claimTrail)).getText().toString());

        offer.findViewById(R.id.claimTrail).performClick();
        assertFalse(server.store("promoRedemptions").containsKey("TRIAL-1Y/" + userId));
        // ViewModelProvider on the activity returns the PaymentViewModel already stored for that
        // owner, so the simulated purchase reaches the payment manager the screen uses.
        PremiumTestSupport.storeReportsPurchase(new ViewModelProvider(offer).get(PaymentViewModel.class).paymentManager, YEARLY_TRIAL);
        // The wait skips any ProgressDialog and ends only when a different dialog, the success
        // one, is the latest.
        PremiumTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        assertTrue(server.store("promoRedemptions").containsKey("TRIAL-1Y/" + userId));
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.findViewById(R.id.continueLayout) != null);
    }
}
