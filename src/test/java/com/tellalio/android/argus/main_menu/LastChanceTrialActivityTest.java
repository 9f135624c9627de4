/*
 * Opens the last-chance offer screen from app settings JSON stored in shared preferences. It then
 * checks what the claim button does for two button URLs. A plain path opens the purchase screen
 * and finishes the offer. An in-place purchase link starts nothing and keeps the offer open until
 * a purchase-success local broadcast arrives.
 */
package com.tellalio.android.argus.main_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.request.AppSettingsRequest;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LastChanceTrialActivityTest {

    /**
     * Sets the application context provider and writes the settings before the activity is built.
     * commit() writes synchronously, so the screen can read the override when it is created.
     */
    private static LastChanceTrialActivity showOffer(String buttonUrl) {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationContextProvider.setApplicationContext(app);
        app.getSharedPreferences(AppSettingsRequest.SHARED_PREFERENCES_APP_SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(AppSettingsRequest.KEY_APP_SETTINGS_JSON, "{\"premium-last-chance-override\": {"
                        + "\"title\": \"Last chance!\", \"sub-title\": \"Renews yearly\", \"bullet-icon-color\": \"FF8800\","
                        + "\"features\": [{\"title\": \"Unlimited\"}, {\"title\": \"7 days free\"}, {\"title\": \"Cancel\"}],"
                        + "\"footer\": {\"footer-subtitle\": \"Terms apply\"},"
                        + "\"purchase-btn\": {\"button-title\": \"Claim\", \"button-url\": \"" + buttonUrl + "\"}}}").commit();
        return Robolectric.buildActivity(LastChanceTrialActivity.class).setup().get();
    }

    @Test
    public void showsTheServersOfferAndOpensThePurchaseScreen() {
        LastChanceTrialActivity popup = showOffer("/premium");

        assertEquals("Last chance!", ((TextView) popup.findViewById(R.id.lastChanceTrial)).getText().toString());
        // free_trial shows the second of the three feature titles, not the first.
        assertEquals("7 days free", ((TextView) popup.findViewById(R.id.free_trial)).getText().toString());
        popup.findViewById(R.id.claimTrail).performClick();

        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(PremiumPurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void buyingInPlaceWithoutStoreStaysOpenUntilAPurchaseSucceeds() {
        LastChanceTrialActivity popup = showOffer("//asset/purchase?productIdentifier=com.fitnessbuddy.premium.instantheartrate.1y.30usd.trial.7d");

        popup.findViewById(R.id.claimTrail).performClick();
        // A null here means the click started no activity at all, neither the purchase screen nor
        // any other.
        assertNull(shadowOf(popup).getNextStartedActivity());
        assertFalse(popup.isFinishing());

        LocalBroadcastManager.getInstance(popup).sendBroadcast(new Intent("premium_purchase_success"));
        // LocalBroadcastManager.sendBroadcast delivers through a main-thread handler, so the
        // receiver runs only after the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isFinishing());
    }
}
