/*
 * Keeps one lazily created instance over a preferences file of the application context.
 * getServerUri parses the stored string, or returns the build's API_SERVER when none is stored;
 * setServerUri writes the string or removes it.
 */
package com.tellalio.android.argus.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tellalio.android.argus.core.BuildConfig;

/** Developer settings; holds the one server URI the app talks to (default {@link BuildConfig#API_SERVER}). */
public class SecretSettingsPreferences {

    private static final String PREFERENCES_NAME = "secret_settings";
    private static final String KEY_SERVER_URI = "server_uri";

    private static SecretSettingsPreferences sInstance;

    private final SharedPreferences mPreferences;

    private SecretSettingsPreferences(Context context) {
        // Using the application context lets the single instance outlive whatever context it was
        // first given.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads asking at the same moment cannot build two instances; later
     * calls return the first instance, whatever context they pass.
     */
    public static synchronized SecretSettingsPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecretSettingsPreferences(context);
        }
        return sInstance;
    }

    public Uri getServerUri() {
        String uri = mPreferences.getString(KEY_SERVER_URI, null);
        return uri == null ? BuildConfig.API_SERVER : Uri.parse(uri);
    }

    /** A null URI goes back to the default. */
    public void setServerUri(Uri serverUri) {
        mPreferences.edit().putString(KEY_SERVER_URI, serverUri == null ? null : serverUri.toString()).apply();
    }
}
