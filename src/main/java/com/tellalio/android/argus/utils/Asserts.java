package com.tellalio.android.argus.utils;

/** Argument checks that fail early with the caller's message. */
public final class Asserts {

    private Asserts() {
    }

    public static void assertNotNull(String message, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
