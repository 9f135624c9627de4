/*
 * Instances come only from of(), which opens the named private preferences file. Keys are
 * subclasses of BooleanPreferenceKey that supply a name and a default, and the default is returned
 * whenever the key has never been written.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes typed preferences of one preferences file; each key knows its default.
 */
public class PreferencesHelper {
    private final SharedPreferences preferences;

    private PreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferencesHelper of(Context context, String name) {
        return new PreferencesHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getPreference(BooleanPreferenceKey key) {
        return preferences.getBoolean(key.name, key.getDefaultValue());
    }

    public void setPreference(BooleanPreferenceKey key, boolean value) {
        // apply() writes to disk in the background, while later reads see the new value at once
        // from memory.
        preferences.edit().putBoolean(key.name, value).apply();
    }

    public abstract static class BooleanPreferenceKey {
        private final String name;

        public BooleanPreferenceKey(String name) {
            this.name = name;
        }

        public abstract boolean getDefaultValue();
    }
}
