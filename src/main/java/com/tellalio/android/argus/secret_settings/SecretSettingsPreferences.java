package com.tellalio.android.argus.secret_settings;

import android.content.Context;

/** The secret settings under their other name; {@link com.tellalio.android.argus.preferences.SecretSettingsPreferences} holds them. */
public final class SecretSettingsPreferences {

    private SecretSettingsPreferences() {
    }

    public static com.tellalio.android.argus.preferences.SecretSettingsPreferences getInstance(Context context) {
        return com.tellalio.android.argus.preferences.SecretSettingsPreferences.getInstance(context);
    }
}
