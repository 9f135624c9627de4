/*
 * Runs one permission request for PermissionsHandler. onCreate either shows the rationale dialog
 * or asks the system directly, onRequestPermissionsResult reduces the answers to one flag, and
 * finishWith broadcasts that flag with the caller's request id and closes. The requested flag is
 * kept across recreation, so a rotated screen waits for the pending answer instead of asking
 * again.
 */
package com.tellalio.android.argus.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A screen without content that asks the system for the permissions {@link PermissionsHandler}
 * hands it (after a rationale, when one is given and the user refused before) and broadcasts the
 * answer back.
 */
public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";
    private static final int REQUEST_CODE = 1;
    private static final String STATE_REQUESTED = "requested";

    private boolean requested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requested = savedInstanceState != null && savedInstanceState.getBoolean(STATE_REQUESTED);
        if (requested) {
            return; // the request is already on screen
        }
        final String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        int rationale = getIntent().getIntExtra(EXTRA_RATIONALE, 0);
        // A zero rationale means there is none; the dialog appears only if the user refused at
        // least one of these permissions before.
        if (rationale != 0 && shouldShowRationale(permissions)) {
            // Cancelling the dialog reports a refusal without asking the system. Until OK is
            // tapped, requested stays false, so a recreation shows the dialog again.
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        requested = true;
                        requestPermissions(permissions, REQUEST_CODE);
                    })
                    .setOnCancelListener(dialog -> finishWith(false))
                    .show();
        } else {
            requested = true;
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_REQUESTED, requested);
    }

    private boolean shouldShowRationale(String[] permissions) {
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as refused; otherwise every
        // entry must be granted, so [granted, denied] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        finishWith(granted);
    }

    private void finishWith(boolean granted) {
        // The request id is copied from the starting intent (-1 if absent), so only the waiting
        // receiver acts on the answer.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PermissionsHandler.ACTION_RESULT)
                .putExtra(PermissionsHandler.EXTRA_REQUEST_ID, getIntent().getIntExtra(PermissionsHandler.EXTRA_REQUEST_ID, -1))
                .putExtra(PermissionsHandler.EXTRA_GRANTED, granted));
        finish();
    }
}
