package com.facebook.android;

import android.content.Intent;

/** Stand-in for the old Facebook SDK's session (that SDK is not served; sign-in is not rebuilt). */
public class Facebook {
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
