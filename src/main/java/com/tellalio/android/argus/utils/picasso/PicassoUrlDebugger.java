package com.tellalio.android.argus.utils.picasso;

import com.tellalio.android.argus.utils.Log;

/** Logs the image addresses that are loaded, with the helper that loads them. */
public final class PicassoUrlDebugger {

    private static final String LOG_TAG = "PicassoUrlDebugger";

    private PicassoUrlDebugger() {
    }

    public static void logUrl(String url, String source) {
        Log.d(LOG_TAG, source + ": " + url);
    }
}
