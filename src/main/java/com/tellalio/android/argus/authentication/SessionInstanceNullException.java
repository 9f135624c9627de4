package com.tellalio.android.argus.authentication;

/** Something that needs a session was asked for while no one is signed in. */
public class SessionInstanceNullException extends RuntimeException {
    public SessionInstanceNullException(String message) {
        super(message);
    }
}
