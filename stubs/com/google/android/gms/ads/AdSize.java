package com.google.android.gms.ads;

/** Stand-in for the old Google Mobile Ads banner size (the ads SDK is not served). */
public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
