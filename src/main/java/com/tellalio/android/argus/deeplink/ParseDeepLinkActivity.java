package com.tellalio.android.argus.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.handlers.CheckInsAddUriHandler;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;
import com.tellalio.android.argus.deeplink.handlers.SignOutUriHandler;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.DevicesUriHandler;
import com.tellalio.android.argus.utils.Log;

/**
 * Opens the app's deep links (its scheme in the manifest, or {@link #launchDeepLinkActivity}):
 * the first registered handler that takes the uri acts on it, then this screen closes.
 */
public class ParseDeepLinkActivity extends Activity {

    private static final String LOG_TAG = "ParseDeepLinkActivity";

    /** The handler registry, asked in this order. */
    static final UriHandler[] HANDLERS = {
            new CheckInsAddUriHandler(),
            new DevicesUriHandler(),
            new SignOutUriHandler(),
            new MyActivityUriHandler(),
    };

    public static void launchDeepLinkActivity(Activity activity, Uri uri) {
        activity.startActivity(new Intent(activity, ParseDeepLinkActivity.class).setData(uri));
    }

    /** Hands the uri to the first handler that takes it; false when none does. */
    public static boolean dispatch(Activity activity, Uri uri) {
        if (uri != null) {
            Uri appUri = DeepLinkUtils.applySchemeIfRelative(uri);
            for (UriHandler handler : HANDLERS) {
                if (handler.handleUri(activity, appUri, null)) {
                    return true;
                }
            }
        }
        Log.w(LOG_TAG, "No handler for deep link " + uri);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatch(this, getIntent().getData());
        finish();
    }
}
