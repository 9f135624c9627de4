/*
 * Answers paid-feature questions from a boolean resource and the stored premium status, both read
 * afresh on each call.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;

/** Which paid features apply: the paid build (R.bool.is_pro_ihr) or a premium user sees no ads. */
public class PaidFeaturesPolicyProvider {

    private final Context context;

    public PaidFeaturesPolicyProvider(Context context) {
        // Keeps the application context, so the provider does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static PaidFeaturesPolicyProvider from(Context context) {
        return new PaidFeaturesPolicyProvider(context);
    }

    public boolean isPaidVersion() {
        return context.getResources().getBoolean(R.bool.is_pro_ihr);
    }

    public boolean isFreeVersion() {
        return !isPaidVersion();
    }

    public boolean shouldShowAds() {
        // Ads show only when both conditions hold: a free build with a premium user shows none.
        return isFreeVersion() && !PremiumStatus.isPremium(UserProfile.getPremiumStatus());
    }
}
