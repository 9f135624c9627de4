package com.google.android.gms.ads;

/** Stand-in for the old Google Mobile Ads request (the ads SDK is not served). */
public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
