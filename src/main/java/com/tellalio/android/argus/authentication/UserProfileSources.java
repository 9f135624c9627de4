package com.tellalio.android.argus.authentication;

/** Whose profile a screen accepts: a signed-in user's, or the empty one of a user who isn't signed in. */
public enum UserProfileSources {
    LOGGED,
    NOT_LOGGED
}
