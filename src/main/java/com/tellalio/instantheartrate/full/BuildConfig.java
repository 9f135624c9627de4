package com.tellalio.instantheartrate.full;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public static final String FLAVOR = "heartRatePaid";
}
