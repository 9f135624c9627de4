/*
 * Exercises the main InstantHeartRate screen: remote settings, the timeline web view answering
 * page links, sign-in and sign-out, the settings switches, the options menu and the promo overlay
 * pausing measurement. setUp starts a fresh StubServer on a free port and seeds one legacySettings
 * value. It stores the server URL under server_uri before the activity is built, then drains the
 * main looper. tearDown stops the server after each test. The timeline is the fourth child of the
 * main view animator, and follow hands a URL to its WebViewClient as if the page had navigated
 * there.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import com.tellalio.android.common.web.TellalioWebStorage;
import com.tellalio.instantheartrate.social.Registration;
import com.tellalio.instantheartrate.social.RegistrationTest;
import com.tellalio.instantheartrate.storage.TestResult;
import com.tellalio.instantheartrate.storage.TestResultDatabaseHelper;
import com.tellalio.instantheartrate.util.TestPreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import stubserver.StubServer;

/** The main screen's tabs, settings, promo overlay and remote settings. */
@RunWith(RobolectricTestRunner.class)
public class InstantHeartRateTabsTest {
    private StubServer server;
    private InstantHeartRate activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The value is seeded before the activity starts, so the settings the activity fetches
        // already contain it.
        server.<String>store("legacySettings").put("rateMessage", "Rate us, please");
        // commit rather than apply, so the URL is on disk before buildActivity runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_uri", server.url()).commit();
        activity = Robolectric.buildActivity(InstantHeartRate.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebView timeline() {
        // Index 3 is also the view InstantHeartRateTest expects getLoadedView to report after a
        // finished measurement.
        return (WebView) activity.mainViewGroup.viewAnimator.getChildAt(3);
    }

    /** A link the timeline page follows. */
    private void follow(String url) {
        // The boolean result is ignored; the tests check only the effects, such as the next
        // javascript: URL the web view loads.
        shadowOf(timeline()).getWebViewClient().shouldOverrideUrlLoading(timeline(), url);
    }

    @Test
    public void remoteSettingsAreLoaded() throws Exception {
        // The settings arrive asynchronously, so waitFor polls up to 250 times at 20 ms, about 5
        // seconds, while draining the main looper.
        RegistrationTest.waitFor(() -> AppParams.preferences.contains("rateMessage"));
        assertEquals("Rate us, please", AppParams.preferences.getString("rateMessage", null));
    }

    @Test
    public void timelineRequestGetsTheHistory() {
        TestResult saved = new TestResult();
        saved.result = 64;
        // A single stored result of 64 gives the history reply a recognizable number to look for.
        TestResultDatabaseHelper.insert(saved, TestResultDatabaseHelper.getDatabase());

        follow("tellalio://requestHistory");

        // The page is answered by loading a javascript: URL that triggers tellalio.history with a
        // checkins array. The prefix check requires a non-empty array, and 64 must appear in it.
        String js = shadowOf(timeline()).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:$(window).trigger(\"tellalio.history\", {\"checkins\":[{"));
        assertTrue(js, js.contains("64"));
    }

    @Test
    public void signInFromSettingsStoresTheTokenAndSignOutFromThePageEndsIt() {
        activity.findViewById(R.id.settings_login).performClick();
        // Sign-in starts Registration for a result. Returning RESULT_OK with an access_token must
        // log the app in, store the token in TellalioWebStorage and tell the timeline page through
        // a tellalio.auth.login URL.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Registration.class.getName(), login.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-1"));
        assertTrue(AppParams.isLoggedIn());
        assertEquals("tok-1", TellalioWebStorage.get(activity).get("com.tellalio.auth.access_token"));
        assertTrue(shadowOf(timeline()).getLastLoadedUrl().contains("tellalio.auth.login"));

        follow("tellalio://trigger?name=tellalio.auth.logout");
        assertFalse(AppParams.isLoggedIn());

        // Login is set back directly so the settings logout button is checked on its own.
        AppParams.setLogin(true);
        activity.findViewById(R.id.settings_logout).performClick();
        assertFalse(AppParams.isLoggedIn());
    }

    @Test
    public void settingsSwitchAutostopAndSendFeedback() {
        // Autostop starts on. One click turns it off in AppParams and in the stored autostop
        // preference; that preference is read with default true, so a missing key also fails.
        assertTrue(AppParams.autoMeasureStop);
        activity.findViewById(R.id.settings_autostop).performClick();
        assertFalse(AppParams.autoMeasureStop);
        assertFalse(AppParams.preferences.getBoolean("autostop", true));

        activity.findViewById(R.id.settings_feedback).performClick();
        // Feedback goes through a chooser. The wrapped SENDTO intent sits in EXTRA_INTENT, and its
        // text carries App: followed by the package name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App:" + activity.getPackageName()));
    }

    @Test
    public void optionsMenuOffersTheItemsItsHandlerOpens() {
        activity.openOptionsMenu();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The menu must have four items; assertTrue on clickMenuItem checks that each click was
        // reported as handled before the started activity is compared.
        assertEquals(4, menu.size());
        assertTrue(shadowOf(activity).clickMenuItem(menu.getItem(0).getItemId()));
        assertEquals(WebOverlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(menu.getItem(3).getItemId()));
        assertEquals(TestPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoOverlayPausesAndResumesTheMeasurement() {
        activity.findViewById(R.id.intro_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's fake surface holder is driven by hand: calling surfaceCreated on every
        // registered callback lets the activity start the camera and hb.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(activity.mainViewGroup.previewSurface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(activity.hb.isRunning());

        // The show command stops hb at once. hide resumes it only after delayed work, so the
        // looper is advanced one second before the check.
        activity.mainViewGroup.promoManager.onTellalioCommand(activity.mainViewGroup.promo, new String[]{"show"});
        assertFalse(activity.hb.isRunning());

        activity.mainViewGroup.promoManager.onTellalioCommand(activity.mainViewGroup.promo, new String[]{"hide"});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.hb.isRunning());
    }
}
