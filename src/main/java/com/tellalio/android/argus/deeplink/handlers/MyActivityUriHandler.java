/*
 * Opens the main screen on its activity tab when a link uses the app scheme with the my-activity
 * authority. Any other uri is declined by returning false.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.ContextUtils;

/** "myactivity" (the steps notification's link): opens the main screen on the user's activity. */
public class MyActivityUriHandler implements UriHandler {
    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        // Both the scheme and the authority must match, and the authority is compared in any
        // casing.
        if (!DeepLinkUtils.isAppScheme(uri) || !DeepLinkUtils.AUTHORITY_MY_ACTIVITY.equalsIgnoreCase(uri.getAuthority())) {
            return false;
        }
        // NEW_TASK lets the start work from a context that is not an activity. CLEAR_TOP removes
        // screens above a main screen already in the task.
        Intent main = new Intent(context, MainActivity.class)
                .putExtra(MainActivity.INTENT_PARAM_ACTIVE_TAB_KEY, MainActivity.INTENT_PARAM_ACTIVE_TAB_VALUE_MY_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ContextUtils.startActivity(context, main, options);
        return true;
    }
}
