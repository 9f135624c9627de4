package com.tellalio.android.argus.permissions;

import android.Manifest;

/** A runtime permission the app asks for, with the platform permission behind it. */
public enum Permission {
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    CAMERA(Manifest.permission.CAMERA),
    READ_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    NOTIFICATION(Manifest.permission.POST_NOTIFICATIONS),
    GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS);

    private final String platformName;

    Permission(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformName() {
        return platformName;
    }
}
