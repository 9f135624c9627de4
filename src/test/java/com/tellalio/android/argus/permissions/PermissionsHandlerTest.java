/*
 * Drives PermissionsHandler end to end for the camera permission. obtainCamera asks through the
 * handler and records in calls which callback ran, and answer plays the user's side by building
 * the PermissionsActivity that the handler started and feeding it a result. The tests cover three
 * cases. A permission already granted runs the granted callback without starting anything. A
 * denial is followed by a grant. A PermissionsActivity recreated while its rationale dialog is up
 * must still make its request.
 */
package com.tellalio.android.argus.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsHandlerTest {

    /**
     * Callback log for one test's requests; JUnit makes a new instance for each test, so the log
     * starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    private void obtainCamera(Activity host) {
        PermissionsHandler.withContextOf(host).tryToObtain(Permission.CAMERA,
                () -> calls.add("granted"), () -> calls.add("refused"));
    }

    /** Answers the request that the handler started, as the user would. */
    private void answer(Activity host, int result) {
        // The handler must have started PermissionsActivity; the shadow hands out and removes the
        // next started intent, so each answer consumes one request.
        Intent request = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
        PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        String[] asked = Shadows.shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        asking.onRequestPermissionsResult(1, asked, new int[]{result});
        // Idling runs whatever the result handling posted, after which the asking activity must be
        // finishing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asking.isFinishing());
    }

    @Test
    public void grantedPermissionRunsTheGrantedActionAtOnce() {
        Activity host = Robolectric.setupActivity(Activity.class);
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        obtainCamera(host);

        assertEquals(List.of("granted"), calls);
        assertTrue(PermissionsHandler.withContextOf(host).hasPermissionAlready(Permission.CAMERA));
    }

    @Test
    public void askedPermissionRunsTheActionOfTheUsersAnswer() {
        Activity host = Robolectric.setupActivity(Activity.class);
        assertFalse(PermissionsHandler.withContextOf(host).hasPermissionAlready(Permission.CAMERA));

        obtainCamera(host);
        // Nothing runs until the user answers, so the log is still empty while the request is
        // pending.
        assertTrue(calls.isEmpty());
        answer(host, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("refused"), calls);

        // A second request after a denial must start a fresh PermissionsActivity and record the
        // grant after the refusal.
        obtainCamera(host);
        answer(host, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("refused", "granted"), calls);
    }

    @Test
    public void recreatedWhileTheRationaleShowsStillAsks() {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, new String[]{Manifest.permission.CAMERA})
                .putExtra(PermissionsActivity.EXTRA_RATIONALE, android.R.string.ok);
        // With the rationale flag set, the activity shows a dialog first; the positive button of
        // the dialog built after recreation must still lead to a system permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class, request);
        controller.setup().recreate();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(Shadows.shadowOf(controller.get()).getLastRequestedPermission());
    }
}
