package com.tellalio.android.argus.events;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

/**
 * Logs the analytics events that the remote settings attach to a button to Facebook: each key of
 * the map is an event name, and a map value gives that event's parameters.
 */
public class FBLogEventsHelper {

    private final AppEventsLogger logger;

    public FBLogEventsHelper(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public void logEvents(Map<String, Object> events) {
        if (events == null) {
            return;
        }
        for (Map.Entry<String, Object> event : events.entrySet()) {
            Bundle params = null;
            if (event.getValue() instanceof Map) {
                params = new Bundle();
                for (Map.Entry<?, ?> param : ((Map<?, ?>) event.getValue()).entrySet()) {
                    params.putString(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
                }
            }
            logger.logEvent(event.getKey(), params);
        }
    }
}
