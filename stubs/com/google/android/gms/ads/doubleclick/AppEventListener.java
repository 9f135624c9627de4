package com.google.android.gms.ads.doubleclick;

/** Stand-in for the Google Mobile Ads SDK (not served): app events of an ad. */
public interface AppEventListener {
    void onAppEvent(String name, String info);
}
