package com.tellalio.android.argus.authentication;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads what the Flutter version of the app left in its secure storage (preferences
 * "FlutterSecureStorage", keys under the storage's prefix). The values stay as stored, encrypted:
 * callers only learn whether an entry is there.
 */
public class FlutterSecureStorageMigration {

    private static final String DEFAULT_PREFERENCES_NAME = "FlutterSecureStorage";
    private static final String KEY_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg_";

    /** Storage options as the Flutter plugin names them ("sharedPreferencesName"). */
    public Map<String, String> options = new HashMap<>();

    private final Context mContext;

    public FlutterSecureStorageMigration(Context context) {
        mContext = context;
    }

    /** The stored entry; throws when there is none. */
    public String read(String key) throws Exception {
        String name = options.containsKey("sharedPreferencesName") ? options.get("sharedPreferencesName") : DEFAULT_PREFERENCES_NAME;
        String value = mContext.getSharedPreferences(name, Context.MODE_PRIVATE).getString(KEY_PREFIX + key, null);
        if (value == null) {
            throw new Exception("No " + key + " in the Flutter secure storage");
        }
        return value;
    }
}
