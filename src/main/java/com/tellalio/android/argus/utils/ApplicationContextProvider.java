package com.tellalio.android.argus.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own; the application sets it
 * when it starts.
 */
public final class ApplicationContextProvider {

    private static Context sContext;

    private ApplicationContextProvider() {
    }

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
