/*
 * Tests PremiumPurchaseActivity against a StubServer that is started before each test and stopped
 * after it. The static session and premium status are reset after each test so that no state leaks
 * between tests. Without a store purchase, tapping a product changes nothing. When
 * PremiumTestSupport reports a completed purchase through the activity's PaymentViewModel, the
 * receipt is uploaded for the signed-in user, premium status and full access follow, and
 * PostPremiumActivity opens. When the server refuses the receipt, an error dialog shows and the
 * receipt stays saved in the activity's shared preferences.
 */
package com.tellalio.android.argus.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentViewModel;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;
import com.tellalio.android.argus.paidPolicy.ArgusPaidPolicyProvider;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseActivityTest {

    /**
     * Product id used for every simulated purchase; the server is expected to record it with 30
     * days.
     */
    private static final String MONTHLY = "com.fitnessbuddy.premium.instantheartrate.1m.10usd.trial.7d";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PremiumTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        SessionController.setDefaultSession(null);
        // Premium status is static on UserProfile, so without this reset a purchase in one test
        // would make the next test start as premium.
        UserProfile.setPremiumStatus(null);
    }

    @Test
    public void withoutStoreBuyingLeavesUserUnpaidAndPaidFeaturesClosed() {
        PremiumPurchaseActivity activity = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        LinearLayout products = activity.findViewById(R.id.premiumProducts);
        assertEquals(2, products.getChildCount());

        // Without a store reporting a purchase, the click alone must start no activity and must
        // leave the user unpaid, with ads still shown.
        products.getChildAt(0).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        assertFalse(ArgusPaidPolicyProvider.Companion.from(activity).hasFullAccess());
        assertTrue(PaidFeaturesPolicyProvider.from(activity).shouldShowAds());
    }

    @Test
    public void paidPurchaseUploadsReceiptAndOpensPostPremium() throws Exception {
        String userId = PremiumTestSupport.signIn(server);
        PremiumPurchaseActivity activity = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        // The activity-scoped PaymentViewModel gives access to the paymentManager that receives
        // the simulated purchase.
        PaymentViewModel viewModel = new ViewModelProvider(activity).get(PaymentViewModel.class);

        PremiumTestSupport.storeReportsPurchase(viewModel.paymentManager, MONTHLY);
        // The receipt upload finishes off the main thread, so the looper is idled until premium
        // status turns on.
        PremiumTestSupport.idleUntil(() -> PremiumStatus.isPremium(UserProfile.getPremiumStatus()));

        // The server keeps receipts keyed by user id; the stored entry holds the product and its
        // day count.
        Map<?, ?> receipt = (Map<?, ?>) server.store("receipts").get(userId);
        assertEquals(MONTHLY, receipt.get("productId"));
        assertEquals(30L, receipt.get("days"));
        assertTrue(ArgusPaidPolicyProvider.Companion.from(activity).hasFullAccess());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostPremiumActivity.class.getName(), next.getComponent().getClassName());
        PostPremiumActivity postPremium = Robolectric.buildActivity(PostPremiumActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.premium_active),
                ((TextView) postPremium.findViewById(R.id.postPremiumText)).getText().toString());
        // A receipt the server accepted must no longer be kept as pending.
        assertNull(pendingReceipt(activity));
    }

    @Test
    public void receiptTheServerRefusesStaysPendingAndShowsTheError() throws Exception {
        // A session with an unknown user and token makes the server refuse the upload.
        SessionController.setDefaultSession(new Session("nobody", "expired-token"));
        PremiumPurchaseActivity activity = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        PaymentViewModel viewModel = new ViewModelProvider(activity).get(PaymentViewModel.class);

        PremiumTestSupport.storeReportsPurchase(viewModel.paymentManager, MONTHLY);
        PremiumTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(pendingReceipt(activity).contains(MONTHLY));
        assertTrue(server.store("receipts").isEmpty());
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
    }

    /**
     * Reads the receipt that the activity keeps in its own preferences file until the server
     * accepts it; returns null when none is pending.
     */
    private static String pendingReceipt(Context context) {
        return context.getSharedPreferences("PremiumPurchaseActivity", Context.MODE_PRIVATE).getString("pendingReceipt", null);
    }
}
