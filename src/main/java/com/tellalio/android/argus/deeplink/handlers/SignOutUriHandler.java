/*
 * Handles the app-scheme sign-out link: it clears the default session when the optional user id is
 * absent or matches, records the sign-out in preferences, and restarts the app at its launch
 * activity. Any other uri is declined with false.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * "signout[?userid=]": drops the default session (only the named user's, when a user id is given),
 * marking the user as signed out, and opens the launcher in a new task.
 */
public class SignOutUriHandler implements UriHandler {
    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        if (!DeepLinkUtils.isAppScheme(uri) || !DeepLinkUtils.AUTHORITY_SIGNOUT.equalsIgnoreCase(uri.getAuthority())) {
            return false;
        }
        String userId = uri.getQueryParameter(DeepLinkUtils.PARAM_USER_ID_KEY);
        Session session = SessionController.getDefaultSession();
        // With no session, nothing is cleared. A user id that names another user also leaves the
        // session in place, yet the launcher still opens.
        if (session != null && (userId == null || userId.equals(session.getUserId()))) {
            SessionController.setDefaultSession(null);
            new IHRPreferencesImpl().setSignOut(true);
        }
        // CLEAR_TASK with NEW_TASK removes the screens left from before. With no launch intent
        // nothing starts, but the link still counts as handled.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher != null) {
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ContextUtils.startActivity(context, launcher, options);
        }
        return true;
    }
}
