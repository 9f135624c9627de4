package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.content.SharedPreferences;

/** Base of the interstitial ad controllers: the context and the time an ad was shown last. */
public abstract class BasicInterstitialAdController {

    protected final Context mContext;

    protected BasicInterstitialAdController(Context context) {
        mContext = context;
    }

    /** When an interstitial was shown last (ms), 0 when never. */
    protected static long getInterstitialLastShown(SharedPreferences preferences) {
        return preferences.getLong("InterstitialLastShown", 0);
    }

    public abstract void onDestroy();
}
