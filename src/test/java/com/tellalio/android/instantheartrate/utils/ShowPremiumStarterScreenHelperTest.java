/*
 * Checks that the last-chance premium screen opens on the first showStarterKit call and not on a
 * second, identical call. The application is registered with ApplicationContextProvider and the
 * "ihr" preferences get LAST_CHANCE_FIRST_TIME before any call. The same preferences object is
 * passed to both calls, so state the first call leaves behind can suppress the second.
 */
package com.tellalio.android.instantheartrate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.premium.LastChanceCounterActivity;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShowPremiumStarterScreenHelperTest {

    @Test
    public void lastChanceCountdownOpensOnceInItsDayWindow() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextProvider.setApplicationContext(app);
        SharedPreferences preferences = app.getSharedPreferences("ihr", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is in place before the helper reads the
        // preferences.
        preferences.edit().putBoolean("LAST_CHANCE_FIRST_TIME", true).commit();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        ShowPremiumStarterScreenHelper.showStarterKit(activity, false, false, "lastchance", preferences, false);
        // getNextStartedActivity also removes the intent from the shadow's queue, so the later
        // null check sees only what the second call starts.
        assertEquals(LastChanceCounterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ShowPremiumStarterScreenHelper.showStarterKit(activity, false, false, "lastchance", preferences, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The activity is destroyed only after both calls, so the second call still runs against a
        // live activity.
        controller.destroy();
    }
}
