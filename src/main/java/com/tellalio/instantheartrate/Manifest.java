/*
 * Holds the Android camera permission name as a constant.
 */
package com.tellalio.instantheartrate;

public final class Manifest {
    public static final class permission {
        public static final String CAMERA="android.permission.CAMERA";
    }
}
