package com.tellalio.android.argus.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The app's one shared Jackson mapper; fields the server adds and the models lack are skipped. */
public final class ObjectMapperProvider {

    private static final ObjectMapper SHARED_JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ObjectMapperProvider() {
    }

    public static ObjectMapper getSharedJsonInstance() {
        return SHARED_JSON;
    }
}
