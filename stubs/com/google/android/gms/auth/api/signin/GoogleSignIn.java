package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for Google sign-in (a sign-in service, not rebuilt). The device account and its
 * granted scopes live in this app's preferences. Asking for permissions grants them to the device
 * account and starts the consent screen for a result, which the caller receives as usual.
 */
public final class GoogleSignIn {
	public static final String ACTION_CONSENT = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	private static final String PREFERENCES = "google_sign_in_stand_in";
	private static final String EMAIL = "email";
	private static final String SCOPES = "scopes";
	private static final String DEVICE_ACCOUNT = "user@device.local";

	private GoogleSignIn() {
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		SharedPreferences preferences = preferences(context);
		String email = preferences.getString(EMAIL, null);
		if (email == null) {
			return null;
		}
		return new GoogleSignInAccount(email, new HashSet<>(preferences.getStringSet(SCOPES, new HashSet<String>())));
	}

	public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
		return account != null && account.getGrantedScopes().containsAll(extension.getImpliedScopes());
	}

	public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
			GoogleSignInOptionsExtension extension) {
		grant(activity, account, extension);
		activity.startActivityForResult(new Intent(ACTION_CONSENT), requestCode);
	}

	public static void requestPermissions(Fragment fragment, int requestCode, GoogleSignInAccount account,
			GoogleSignInOptionsExtension extension) {
		grant(fragment.requireContext(), account, extension);
		fragment.startActivityForResult(new Intent(ACTION_CONSENT), requestCode);
	}

	private static void grant(Context context, GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
		Set<String> scopes = new HashSet<>(extension.getImpliedScopes());
		if (account != null) {
			scopes.addAll(account.getGrantedScopes());
		}
		preferences(context).edit()
				.putString(EMAIL, account != null ? account.getEmail() : DEVICE_ACCOUNT)
				.putStringSet(SCOPES, scopes)
				.apply();
	}

	/** Disabling Fit revokes the access this app was granted. */
	public static void revokeAccess(Context context) {
		preferences(context).edit().clear().apply();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
