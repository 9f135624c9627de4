package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the old Google Mobile Ads banner (the ads SDK is not served): an empty view of no
 * height; a load reports that no ad is available.
 */
public class AdView extends View {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdFailedToLoad(3); // no fill
		}
	}

	public void pause() {
	}

	public void resume() {
	}
}
