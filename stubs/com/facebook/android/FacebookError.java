package com.facebook.android;

/** Stand-in for the old Facebook SDK's error (that SDK is not served; sign-in is not rebuilt). */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
