/*
 * Checks that SecretSettingsActivity shows the build's default server when none is saved. It also
 * checks that an edited address is saved as a Uri and that a blank entry resets the address to
 * BuildConfig.API_SERVER.
 */
package com.tellalio.android.argus.preferences.secret_settings;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.core.BuildConfig;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SecretSettingsActivityTest {

    @Test
    public void serverUriIsSavedAndBlankGoesBackToTheDefault() {
        SecretSettingsPreferences preferences = SecretSettingsPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Clearing the saved address first makes the field start from the default, whatever an
        // earlier test stored.
        preferences.setServerUri(null);
        SecretSettingsActivity activity = Robolectric.buildActivity(SecretSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        EditText serverUri = activity.findViewById(R.id.secret_settings_server_uri);
        assertEquals(BuildConfig.API_SERVER.toString(), serverUri.getText().toString());

        serverUri.setText("http://127.0.0.1:8080/");
        activity.findViewById(R.id.secret_settings_save).performClick();
        assertEquals(Uri.parse("http://127.0.0.1:8080/"), preferences.getServerUri());

        // A single space counts as blank, so after saving, getServerUri must again return the
        // default rather than an empty or whitespace Uri.
        serverUri.setText(" ");
        activity.findViewById(R.id.secret_settings_save).performClick();
        assertEquals(BuildConfig.API_SERVER, preferences.getServerUri());
    }
}
