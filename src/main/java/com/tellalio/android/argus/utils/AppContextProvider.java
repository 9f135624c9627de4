package com.tellalio.android.argus.utils;

import android.content.Context;

/** The application context under its other name; {@link ApplicationContextProvider} holds it. */
public final class AppContextProvider {

    private AppContextProvider() {
    }

    public static Context getContext() {
        return ApplicationContextProvider.getApplicationContext();
    }
}
