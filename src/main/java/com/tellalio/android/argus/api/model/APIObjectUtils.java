package com.tellalio.android.argus.api.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import java.util.UUID;

/** Ids for objects the app makes before the server knows them, and the owner of a new check-in. */
public final class APIObjectUtils {

    private static final String PREFERENCES_NAME = "api_objects";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_USER_ID = "user_id";

    private APIObjectUtils() {
    }

    /** A prefix that tells this installation's remote ids from other devices' ("android_" and an id made once per installation). */
    public static synchronized String getDeviceSpecificRemoteIdPrefix() {
        SharedPreferences preferences = ApplicationContextProvider.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return "android_" + deviceId;
    }

    /** A remote id no other object has. */
    public static String generateNewRemoteId() {
        return getDeviceSpecificRemoteIdPrefix() + "_" + UUID.randomUUID();
    }

    /** Sets the signed-in user as the owner of a check-in that has none. */
    public static void tryAttachCurrentUserIdToCheckIn(CheckIn checkIn) {
        Session session = SessionController.getDefaultSession();
        if (session != null && session.getUserId() != null && checkIn.getPrimaryValues().get(KEY_USER_ID) == null) {
            checkIn.getPrimaryValues().put(KEY_USER_ID, session.getUserId());
        }
    }
}
