package com.tellalio.android.argus.utils;

/** Keys of the remote settings ({@link AZB}). */
public final class AZBConstants {

    /** The premium banner of the food camera. */
    public static final String KEY_CAMERA = "camera";

    private AZBConstants() {
    }
}
