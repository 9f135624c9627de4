package com.facebook.android;

/** Stand-in for the old Facebook SDK's dialog error (that SDK is not served; sign-in is not rebuilt). */
public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
