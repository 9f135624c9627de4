/*
 * Loads a publisher interstitial ad when built, shows it only once the configured number of
 * minutes has passed since the last recorded show and the paid-features policy allows ads, and
 * loads a fresh ad after each close. The time of each show is written to the named shared
 * preferences, so the interval is measured from there rather than from memory.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.utils.Log;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public final class InterstitialAdController extends BasicInterstitialAdController {

	private static final Runnable DO_NOTHING = new Runnable() {
		@Override
		public void run() {}

	};
	private PublisherInterstitialAd mPublisherInterstitialAd;
	private final SharedPreferences mSharedPreferences;
	private int mShowDelay;

	public InterstitialAdController(@NonNull Context context, int interstitialIdRes, String prefsName,
	                               int showDelay) {
		super(context);
		mShowDelay = showDelay;
		mPublisherInterstitialAd = new PublisherInterstitialAd(context);
		final Context c = context;
		mSharedPreferences = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String interstutialIdStr = context.getString(interstitialIdRes);
		mPublisherInterstitialAd.setAdUnitId(interstutialIdStr);
		// The first load starts at once, so an ad may be ready by the first show request.
		requestNewInterstitial();

	}

	private long getInterstitialLastShown() {
		return getInterstitialLastShown(mSharedPreferences);
	}

	private void rememberItWasShown() {
		long now = System.currentTimeMillis();
		mSharedPreferences.edit().putLong("InterstitialLastShown", now).apply();
	}

	private void requestNewInterstitial() {
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.build();
		mPublisherInterstitialAd.loadAd(adRequest);
	}

	public long getSinceLastInterstitialShown() {
		return System.currentTimeMillis() - getInterstitialLastShown();
	}

	@Override
	public void onDestroy() {
		// Clearing both listeners drops the references to callbacks passed to earlier show calls.
		if (mPublisherInterstitialAd != null) {
			mPublisherInterstitialAd.setAdListener(null);
			mPublisherInterstitialAd.setAppEventListener(null);
			mPublisherInterstitialAd = null;
		}
	}

	public boolean shouldShowInterstitial() {
		int interstitialVersion = mShowDelay;
		// The delay is in minutes. For example, a delay of 5 gives 300000 ms.
		long interstitialShouldShownAfter = 60 * 1000 * interstitialVersion;
		// This is true only when the elapsed time is strictly greater than the interval.
		boolean shouldWait = getSinceLastInterstitialShown() > interstitialShouldShownAfter;
		return shouldWait && PaidFeaturesPolicyProvider.from(mContext).shouldShowAds();
	}

	public void showInterstitialAnd(@Nullable Runnable runnable) {
		// The substitute lets both the close listener and the not-loaded branch run the callback
		// without null checks.
		final Runnable nonNullCallback = runnable != null ? runnable : DO_NOTHING;

			// Each call replaces the listener, so only the latest callback runs. The next ad is
			// requested before that callback runs.
			mPublisherInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					requestNewInterstitial();
					nonNullCallback.run();
				}
			});

			// The show time is recorded only when an ad actually appears. Otherwise the callback
			// runs immediately so the caller's flow continues.
			if (mPublisherInterstitialAd.isLoaded()) {
				mPublisherInterstitialAd.show();
				rememberItWasShown();
			} else {
				Log.d(String.format("Interstitial \"%s\" not loaded", mPublisherInterstitialAd.getAdUnitId()));
				nonNullCallback.run();
			}

	}


}
