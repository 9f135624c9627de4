package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Millennial Media banner (an ad service, not served): an empty view of no height
 * that shows no ad.
 */
public class MMAdView extends View {
	public MMAdView(Context context, String apid, String adType, int refreshInterval) {
		super(context);
	}

	public void callForAd() {
	}

	public void halt() {
	}
}
