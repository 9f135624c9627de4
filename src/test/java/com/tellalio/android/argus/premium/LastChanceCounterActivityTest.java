/*
 * Tests the countdown offer screen, whose title, timer and button come from app settings JSON that
 * is stored in shared preferences before the activity starts. countdown writes that JSON with a
 * timer of 3 and the given button object, then builds the activity; nextStarted polls for the
 * activity it launches next. The tests follow the countdown to onboarding and the close cross to
 * the main screen for a signed-in user. They also follow the redeem button either to the purchase
 * screen or to an in-place purchase that starts nothing.
 */
package com.tellalio.android.argus.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.request.AppSettingsRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.onboardings.WelcomeOnboardingActivity;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LastChanceCounterActivityTest {

    private static ActivityController<LastChanceCounterActivity> countdown(String button) {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationContextProvider.setApplicationContext(app);
        // commit writes synchronously, so the settings are in place when the activity reads them
        // during setup.
        app.getSharedPreferences(AppSettingsRequest.SHARED_PREFERENCES_APP_SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(AppSettingsRequest.KEY_APP_SETTINGS_JSON, "{\"last-chance-counter\": {\"countdown-last-chance\": {"
                        + "\"title\": \"Only now\", \"timer\": \"3\", \"premium-btn\": " + button + "}}}").commit();
        return Robolectric.buildActivity(LastChanceCounterActivity.class).setup();
    }

    /**
     * Polls up to 100 times. Each round advances the main looper clock by 500 ms and sleeps 20 ms
     * so that work on other threads can post back, which covers up to 50 seconds of looper time.
     * Returns null if nothing was started.
     */
    private static Intent nextStarted(LastChanceCounterActivity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void countsDownFromTheServersTimerThenSendsASignedOutUserToOnboarding() throws Exception {
        ActivityController<LastChanceCounterActivity> controller = countdown("{\"text\": \"Claim\"}");
        // With the first-launch flag cleared and no session set, the end of the countdown must
        // still lead to onboarding.
        new IHRPreferencesImpl().setIsFirstLaunch(false);
        LastChanceCounterActivity activity = controller.get();
        TextView counter = activity.findViewById(R.id.counterView);
        assertEquals("Only now", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Claim", ((TextView) activity.findViewById(R.id.premiumbtntxt)).getText().toString());
        assertEquals("3", counter.getText().toString());

        // After two seconds of looper time the display must read 2, one below the timer of 3;
        // nextStarted then runs the clock on until the countdown hands off.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("2", counter.getText().toString());
        Intent next = nextStarted(activity);
        assertEquals(WelcomeOnboardingActivity.class.getName(), next.getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void closingAfterOnboardingWasSeenTakesASignedInUserToTheMainScreen() throws Exception {
        StubServer server = PremiumTestSupport.startServer();
        PremiumTestSupport.signIn(server);
        ActivityController<LastChanceCounterActivity> controller = countdown("{}");
        new IHRPreferencesImpl().setIsFirstLaunch(false);
        controller.get().findViewById(com.tellalio.instantheartrate.full.R.id.cross).performClick();

        Intent next = nextStarted(controller.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        controller.destroy();
        // The default session is static, so it is cleared here so that later tests start signed
        // out.
        SessionController.setDefaultSession(null);
        server.stop();
    }

    @Test
    public void redeemWithoutProductOpensThePurchaseScreen() {
        // A button URL with no product identifier makes redeem open PremiumPurchaseActivity and
        // finish the countdown.
        ActivityController<LastChanceCounterActivity> controller = countdown("{\"url\": \"/premium\"}");
        controller.get().findViewById(R.id.redeemUser).performClick();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PremiumPurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void redeemingAProductBuysInPlaceAndStopsTheCountdown() throws Exception {
        // A URL carrying a productIdentifier query makes redeem buy that product on this screen.
        // nextStarted must come back null after all its polling, and the activity must stay open.
        ActivityController<LastChanceCounterActivity> controller =
                countdown("{\"url\": \"purchase?productIdentifier=com.fitnessbuddy.premium.instantheartrate.1m.10usd.trial.7d\"}");
        controller.get().findViewById(R.id.redeemUser).performClick();

        assertNull(nextStarted(controller.get()));
        assertFalse(controller.get().isFinishing());
        controller.destroy();
    }
}
