/*
 * Robolectric tests for the deep-link entry activity, each test opening `ParseDeepLinkActivity`
 * with a link intent and inspecting what it starts. They cover a check-in link built by the
 * activity picker and followed through the resolver and completion screens, a JSON link sent
 * straight to the sync service, and a type-only link. They also cover an unknown type, the devices
 * link, a sign-out link that matches only one user id, and the steps notification's tap intent.
 * `syncServiceIntent` finds the check-in handed to `CheckInsSyncService`, and tearDown clears the
 * default session that the sign-out test sets.
 */
package com.tellalio.android.argus.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.devices_and_apps.DevicesAndApplicationsActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.SelectMovableActivity;
import com.tellalio.android.argus.tracking.steps.StepCounterService;
import com.tellalio.android.argus.tracking.steps.StepsNotificationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the session so it does not leak into the next test.
        SessionController.setDefaultSession(null);
    }

    @Test
    public void pickedActivityIsAddedThroughTheCheckInLink() {
        // The "addway" extra "log" is expected to reappear as `addway=log` in the link the picker
        // builds.
        Activity picker = Robolectric.buildActivity(SelectMovableActivity.class,
                new Intent(app, SelectMovableActivity.class).putExtra("addway", "log")).setup().get();
        ViewGroup rows = picker.findViewById(R.id.content);
        View running = null;
        // Keeps the last row whose text is "Running"; if there is none, `running` stays null and
        // the click below throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Running".contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                running = rows.getChildAt(i);
            }
        }
        running.performClick();
        // Picking a row fires a deep link and finishes the picker, instead of opening the check-in
        // screen itself.
        Intent link = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.tellalio.instantheartrate.full://checkins/add?type=activity&subtype=running&addway=log",
                link.getData().toString());
        assertTrue(picker.isFinishing());

        Intent resolver = shadowOf(open(link)).getNextStartedActivity();
        assertEquals(UserActivityResolverActivity.class.getName(), resolver.getComponent().getClassName());
        // The link's `addway=log` reaches the resolver as the tab extra "LOG".
        assertEquals("LOG", resolver.getStringExtra("TAB"));
        Intent completion = shadowOf(Robolectric.buildActivity(UserActivityResolverActivity.class, resolver)
                .setup().get()).getNextStartedActivity();
        Activity completionScreen = Robolectric.buildActivity(CompletionActivity.class, completion).setup().get();
        completionScreen.findViewById(R.id.completion_save).performClick();

        // Saving does not store the check-in directly; it is found in the intent that started the
        // sync service.
        CheckIn saved = syncServiceIntent().getParcelableExtra(CheckInsSyncService.EXTRA_CHECK_IN);
        assertEquals("activity", saved.getType());
        assertEquals("running", saved.getSubtype());
        assertEquals(Activity.RESULT_OK, shadowOf(completionScreen).getResultCode());
    }

    @Test
    public void jsonLinkWithoutSubtypeSendsItsCheckIn() {
        // The JSON is URI-encoded into the `json` parameter; a link with `json` and no `subtype`
        // is expected to produce an insert at once, with no screen.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "com.tellalio.instantheartrate.full://checkins/add?json=" + Uri.encode("{\"type\":\"status\",\"value\":32}"))));

        Intent service = syncServiceIntent();
        CheckIn checkIn = service.getParcelableExtra(CheckInsSyncService.EXTRA_CHECK_IN);
        assertEquals(CheckInsSyncService.ACTION_INSERT, service.getStringExtra(CheckInsSyncService.EXTRA_ACTION_TYPE));
        assertEquals("status", checkIn.getType());
        assertNull(checkIn.getSubtype());
        // Compared with a delta of 0, so the value must be exactly 32.
        assertEquals(32, checkIn.getValue(), 0);
    }

    @Test
    public void statusLinkOpensTheCompletionScreenAndUnknownTypesNothing() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("com.tellalio.instantheartrate.full://checkins/add?type=status")));
        // Read from the application's queue because the link activity starts the completion
        // screen.
        Intent completion = shadowOf(app).getNextStartedActivity();
        assertEquals(CompletionActivity.class.getName(), completion.getComponent().getClassName());

        Activity screen = open(new Intent(Intent.ACTION_VIEW, Uri.parse("com.tellalio.instantheartrate.full://checkins/add?type=nosuch")));
        // "nosuch" is an unknown type: neither the link screen nor the application may have
        // started anything.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void devicesLinkOpensDevicesAndApps() {
        Intent next = shadowOf(open(new Intent(Intent.ACTION_VIEW, DeepLinkUtils.URI_DEVICES))).getNextStartedActivity();
        assertEquals(DevicesAndApplicationsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signOutLinkEndsOnlyTheNamedUsersSession() {
        Session session = new Session("user-1", "token-1");
        SessionController.setDefaultSession(session);

        // The link names "user-2" while "user-1" is signed in, so the session must stay unchanged.
        open(new Intent(Intent.ACTION_VIEW, DeepLinkUtils.URI_SIGN_OUT.buildUpon().appendQueryParameter("userid", "user-2").build()));
        assertEquals(session, SessionController.getDefaultSession());

        Activity screen = open(new Intent(Intent.ACTION_VIEW, DeepLinkUtils.URI_SIGN_OUT.buildUpon().appendQueryParameter("userid", "user-1").build()));
        assertNull(SessionController.getDefaultSession());
        Intent launcher = shadowOf(screen).getNextStartedActivity();
        // The launch after sign-out carries `FLAG_ACTIVITY_CLEAR_TASK`, which removes the screens
        // opened under the old session.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void stepsNotificationOpensTheMainScreen() {
        // Posts the steps notification under the service's id; its content intent is then opened
        // as a link.
        new StepsNotificationManager(app, StepCounterService.NOTIFICATION_ID).showNotification(true, "");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(StepCounterService.NOTIFICATION_ID);
        Intent next = shadowOf(open(shadowOf(notification.contentIntent).getSavedIntent())).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Drains the application's started-service queue in order and returns the first intent for
     * `CheckInsSyncService`. It discards every other service intent on the way and returns null if
     * none match.
     */
    private Intent syncServiceIntent() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (CheckInsSyncService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Each call builds and sets up a new link activity for the given intent.
     */
    private Activity open(Intent link) {
        return Robolectric.buildActivity(ParseDeepLinkActivity.class, link).setup().get();
    }
}
