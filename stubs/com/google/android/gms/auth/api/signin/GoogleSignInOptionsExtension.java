package com.google.android.gms.auth.api.signin;

import java.util.Set;

/** Stand-in (Google sign-in is not rebuilt): the scopes a feature such as Google Fit asks for. */
public interface GoogleSignInOptionsExtension {
	Set<String> getImpliedScopes();
}
