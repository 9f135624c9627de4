/*
 * Static helpers for referrals. One appends the invite path and the user's id as referrer to the
 * configured server URI. The other shares a text containing a link through the system chooser.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;

/** Builds a user's referral link (the server's invite page with the user as referrer) and shares it. */
public final class ReferralsManager {

    private ReferralsManager() {
    }

    /**
     * E.g. a server path /api becomes /api/v2/referrals/invite?referrer=<id>. The path is appended
     * as given, while the id is query-encoded.
     */
    public static Uri createReferralLink(UserProfile userProfile, Context context) {
        return SecretSettingsPreferences.getInstance(context).getServerUri().buildUpon()
                .appendEncodedPath("v2/referrals/invite")
                .appendQueryParameter("referrer", userProfile.getId())
                .build();
    }

    public static void shareReferralLink(Uri uri, Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.referral_share_text, uri.toString()));
        Intent chooser = Intent.createChooser(send, context.getString(R.string.referral_share_title));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
