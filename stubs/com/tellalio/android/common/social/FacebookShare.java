package com.tellalio.android.common.social;

import android.app.Activity;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Stand-in for the Facebook sign-in helper (a sign-in service over an SDK that is not served; not
 * rebuilt): authorizing reports that the user cancelled.
 */
public class FacebookShare {
	private final Facebook facebook = new Facebook();

	public interface FacebookShareCallback {
		void onSuccess();

		void onLoginSuccess(String accessToken, long tokenExpiration, String refreshToken);

		void onLoginFacebookError(FacebookError e);

		void onLoginDialogError(DialogError e);

		void onLoginCancel();

		void onError();

		void onCancel();
	}

	public FacebookShare(Activity activity) {
	}

	public void authorize(FacebookShareCallback callback, Activity activity) {
		callback.onLoginCancel();
	}

	/** The login data to exchange for a token; there is none without the SDK. */
	public Object getTellalioLogin() {
		return "";
	}

	public Facebook getFacebook() {
		return facebook;
	}
}
