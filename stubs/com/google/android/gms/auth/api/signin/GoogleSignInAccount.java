package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.Set;

/** Stand-in (Google sign-in is not rebuilt): the account signed in on this device and the scopes it granted. */
public final class GoogleSignInAccount {
	private final String email;
	private final Set<String> grantedScopes;

	GoogleSignInAccount(String email, Set<String> grantedScopes) {
		this.email = email;
		this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
	}

	public String getEmail() {
		return email;
	}

	public Set<String> getGrantedScopes() {
		return grantedScopes;
	}
}
