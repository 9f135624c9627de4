package com.tellalio.android.common.util;

import com.tellalio.android.common.web.TellalioWebView;

/**
 * Connects the web views to the app's sign-in: views register themselves, pages send triggers
 * ("tellalio.auth.requestLogin", "tellalio.auth.logout", ...), and the app informs the views.
 */
public interface RegistrationCallback {
	void register(TellalioWebView tellalioWebView);

	void showLogin();

	void informLogout();

	void informTrigger(String key, String value);

	void informTrigger(String value);

	void onTrigger(String name);
}
