package com.google.android.gms.ads;

/** Stand-in for the old Google Mobile Ads listener (the ads SDK is not served). */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
