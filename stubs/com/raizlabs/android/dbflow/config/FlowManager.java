package com.raizlabs.android.dbflow.config;

import android.content.Context;

/**
 * Stand-in for the DBFlow library (not served): the app declares no DBFlow database, so init only
 * keeps the context, as the library's entry point does.
 */
public final class FlowManager {

    private static Context context;

    private FlowManager() {
    }

    public static void init(Context context) {
        FlowManager.context = context.getApplicationContext();
    }

}
