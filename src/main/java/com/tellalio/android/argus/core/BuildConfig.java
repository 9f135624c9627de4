package com.tellalio.android.argus.core;

import android.net.Uri;

public final class BuildConfig {
    /** The backend's base address; the server URI setting in SecretSettingsPreferences defaults to it. */
    public static final Uri API_SERVER = Uri.parse("https://api.backend.example/");
}
