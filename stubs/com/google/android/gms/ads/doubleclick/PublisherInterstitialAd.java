package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK (not served): ads are a service that is not rebuilt here.
 * It keeps the ad unit and listeners it is given; no ad ever loads, so it never shows one.
 */
public final class PublisherInterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private AppEventListener appEventListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        throw new IllegalStateException("No ad is loaded");
    }
}
