/*
 * Holds the Android camera permission name as a nested string constant.
 */
package com.tellalio.instantheartrate.full;

public final class Manifest
{
    public Manifest()
    {
    }

    public static final class permission
    {
        public static final String CAMERA = "android.permission.CAMERA";

    }
}
