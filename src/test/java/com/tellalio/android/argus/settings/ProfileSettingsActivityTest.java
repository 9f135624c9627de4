/*
 * Opens the profile settings tab with no server or session. It checks that the menu lists Premium
 * then Google Fit, and that pressing each starts the purchase screen and the Google Fit screen
 * respectively.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsActivityTest {

    @Test
    public void theProfileTabShowsItsMenuAndPremiumOpensThePurchaseScreenAndGoogleFitItsScreen() {
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();

        LinearLayout menu = activity.findViewById(R.id.menu_elements_container);
        // Menu rows are TextViews inside a LinearLayout and are read by position, so their order
        // is part of what is tested.
        assertEquals("Premium", ((TextView) menu.getChildAt(0)).getText().toString());
        assertEquals("Google Fit", ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(0).performClick();
        // Each started activity is read from the application's shadow. getNextStartedActivity
        // takes it off the queue, so the second check sees only the second click's start.
        assertEquals(PremiumPurchaseActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(1).performClick();
        assertEquals(GoogleFitIntegrationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
