package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Facebook's app-events analytics logger: the served SDK needs its own initialisation
 * and sends events to Facebook's servers, which can't be reached here. Events go to the Android log.
 */
public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        android.util.Log.i("AppEventsLogger", eventName + (parameters == null ? "" : " " + parameters));
    }
}
