/*
 * Runs the challenges page inside the app's full-screen web activity under Robolectric. Host puts
 * the challenges fragment into that activity. open builds it with the site address in the intent
 * and runs the main looper. load makes the shadow WebView report a finished load for each URL, so
 * the fragment can react to the path. The first test walks several paths and checks the toolbar,
 * the JavaScript its buttons run and the handling of a Copy prompt. The second checks that only
 * profile sync work tagged instant shows a blocking dialog. tearDown destroys controller, so each
 * test must call open first.
 */
package com.tellalio.android.argus.webintegration.challenges;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.UserProfileSyncService;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.instantheartrate.social.RegistrationTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChallengesFullScreenFragmentTest {

    /**
     * Every page URL in the tests is this base with a path appended.
     */
    private static final String SITE = "https://challenges.example/challenges";

    /** The app's full-screen web screen with the challenges page as its content. */
    public static class Host extends FullScreenWebViewActivity {
        @Override
        protected FullScreenWebViewFragment creteContentFragment(Uri address, boolean finishOnJson, boolean share) {
            // The activity hosts whatever this returns, so its container holds the challenges
            // fragment.
            return ChallengesFullScreenFragment.Companion.newInstance(address, share, finishOnJson);
        }
    }

    /**
     * Finishes at once when run; it exists only so requests with the sync tag can be queued in
     * WorkManager.
     */
    public static class PendingSync extends Worker {
        public PendingSync(@NonNull Context context, @NonNull WorkerParameters parameters) {
            super(context, parameters);
        }

        @NonNull
        @Override
        public Result doWork() {
            return Result.success();
        }
    }

    /**
     * Set by open and destroyed after each test.
     */
    private ActivityController<Host> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void eachPageGetsItsToolbarActionAndACopiedLinkIsConfirmed() {
        View page = open().requireView();
        WebView web = page.findViewById(R.id.web_view);
        View icon = page.findViewById(R.id.web_integration_action_icon);
        View done = page.findViewById(R.id.web_integration_text_button);
        View refresh = page.findViewById(R.id.web_view_refresh);
        // The fragment loads the address that open put into the intent extra.
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.main_menu_toolbar).getVisibility());
        assertEquals("Challenges", ((TextView) page.findViewById(R.id.web_integration_title)).getText().toString());

        // On an invite-friends page the icon action is hidden and the text button shows; clicking
        // it runs finishInvitingFriends().
        load(web, SITE + "/42/invite-friends");
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertEquals("finishInvitingFriends()", shadowOf(web).getLastEvaluatedJavascript());

        // Refresh is off on a mobile-popup page and back on for a plain challenge page, where
        // neither action shows.
        load(web, SITE + "/42/mobile-popup");
        assertFalse(refresh.isEnabled());
        load(web, SITE + "/42");
        assertTrue(refresh.isEnabled());
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.GONE, done.getVisibility());

        // On the list root only the icon action is left, and it runs openNewChallenge().
        load(web, SITE);
        assertEquals(View.GONE, done.getVisibility());
        icon.performClick();
        assertEquals("openNewChallenge()", shadowOf(web).getLastEvaluatedJavascript());

        // A one-element array lets the lambda record that the fragment answered the prompt.
        boolean[] answered = {false};
        JsPromptResult prompt = new JsPromptResult(result -> answered[0] = true);
        // A prompt with the message Copy carries the link as its default value; a true return
        // means the client handled the prompt itself.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, SITE, "Copy", SITE + "/42?invite=abc", prompt));
        assertTrue(answered[0]);
        ClipboardManager clipboard = controller.get().getSystemService(ClipboardManager.class);
        assertEquals(SITE + "/42?invite=abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The snackbar appears through posted main-thread work, so the looper is run before it is
        // looked up.
        shadowOf(getMainLooper()).idle();
        TextView message = controller.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Link copied", message.getText().toString());
    }

    @Test
    public void onlyInstantProfileSyncBlocksThePageWhileItIsUnfinished() throws Exception {
        open();
        WorkManager work = WorkManager.getInstance(controller.get());
        // Both requests carry the sync tag, but only the second also gets instant.
        work.enqueue(sync(false));
        OneTimeWorkRequest instant = sync(true);
        work.enqueue(instant);
        // The dialog appears asynchronously, so the test polls until it is showing.
        RegistrationTest.waitFor(() -> showing(ShadowDialog.getLatestDialog()));
        assertTrue(showing(ShadowDialog.getLatestDialog()));

        // Once the instant request is cancelled, only the plain request remains pending, and the
        // dialog must close; so that request does not block the page.
        work.cancelWorkById(instant.getId());
        RegistrationTest.waitFor(() -> !showing(ShadowDialog.getLatestDialog()));
        assertFalse(showing(ShadowDialog.getLatestDialog()));
    }

    private static OneTimeWorkRequest sync(boolean instant) {
        OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(PendingSync.class)
                .addTag(UserProfileSyncService.TAG).setInitialDelay(1, TimeUnit.HOURS);
        return (instant ? request.addTag("instant") : request).build();
    }

    private static boolean showing(Dialog dialog) {
        // No dialog has been shown yet while this is null.
        return dialog != null && dialog.isShowing();
    }

    private ChallengesFullScreenFragment open() {
        // setup takes the activity through create, start and resume; idling then runs the posted
        // fragment work so the fragment is in place.
        controller = Robolectric.buildActivity(Host.class, new Intent().putExtra("ADDRESS_KEY", Uri.parse(SITE))).setup();
        shadowOf(getMainLooper()).idle();
        return (ChallengesFullScreenFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.activity_with_fragment_container);
    }

    private static void load(WebView web, String url) {
        // This makes the shadow fire the page-load client callbacks on the next loadUrl, so the
        // fragment sees the new URL. Idling runs the updates the fragment posts.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(url);
        shadowOf(getMainLooper()).idle();
    }
}
