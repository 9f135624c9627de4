/*
 * Checks and requests permissions for a context. missing filters out names that are granted or not
 * yet runtime permissions, and request runs ifGranted at once when nothing is left. Otherwise it
 * registers a one-shot receiver keyed by a fresh request id before starting PermissionsActivity
 * with the missing names. The static counter is shared by all handlers, so answers to concurrent
 * requests reach only their own receivers.
 */
package com.tellalio.android.argus.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the user for runtime permissions on behalf of any screen: what is granted already runs the
 * granted action at once; the rest is asked by {@link PermissionsActivity}, whose answer comes back
 * by a local broadcast and runs the granted or the refused action.
 */
public class PermissionsHandler {

    static final String ACTION_RESULT = "com.tellalio.android.argus.permissions.RESULT";
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_GRANTED = "granted";
    /**
     * The first id handed out is 1, so it differs from the -1 that marks a missing id.
     */
    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger();

    private final Context context;

    private PermissionsHandler(Context context) {
        this.context = context;
    }

    public static PermissionsHandler withContextOf(Activity activity) {
        return new PermissionsHandler(activity);
    }

    public static PermissionsHandler withContextOf(Fragment fragment) {
        // The fragment must be attached, because requireActivity throws otherwise.
        return new PermissionsHandler(fragment.requireActivity());
    }

    public static PermissionsHandler withContextOf(Context context) {
        return new PermissionsHandler(context);
    }

    public static boolean hasPermissionsAlready(Permissions permissions, Context context) {
        return missing(context, permissions.getNames()).isEmpty();
    }

    public boolean hasPermissionAlready(Permission permission) {
        return missing(context, permission.getPlatformName()).isEmpty();
    }

    public void tryToObtain(Permission permission, IfGrantedThen ifGranted, IfNotGrantedThen ifNotGranted) {
        // A single permission is asked without a rationale.
        request(new String[]{permission.getPlatformName()}, 0, ifGranted, ifNotGranted);
    }

    public void tryToObtain(Permissions permissions, Permissions.Behavior behavior,
                            IfGrantedThen ifGranted, IfNotGrantedThen ifNotGranted) {
        request(permissions.getNames(), behavior.rationale, ifGranted, ifNotGranted);
    }

    private void request(String[] names, int rationale, IfGrantedThen ifGranted, IfNotGrantedThen ifNotGranted) {
        // Only the missing names are asked: for LOCATION_PERMISSION with fine location already
        // granted, only coarse location goes to PermissionsActivity.
        List<String> missing = missing(context, names);
        if (missing.isEmpty()) {
            ifGranted.run();
            return;
        }
        final int requestId = NEXT_REQUEST_ID.incrementAndGet();
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // The receiver is registered before the activity starts, so the answer cannot arrive
        // unheard; LocalBroadcastManager runs it on the main thread.
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Answers to other requests are ignored, and this receiver stays registered for
                // its own answer.
                if (intent.getIntExtra(EXTRA_REQUEST_ID, -1) != requestId) {
                    return;
                }
                // Unregistering first makes each callback run once per request.
                broadcasts.unregisterReceiver(this);
                if (intent.getBooleanExtra(EXTRA_GRANTED, false)) {
                    ifGranted.run();
                } else {
                    ifNotGranted.run();
                }
            }
        }, new IntentFilter(ACTION_RESULT));
        Intent intent = new Intent(context, PermissionsActivity.class)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                .putExtra(PermissionsActivity.EXTRA_RATIONALE, rationale)
                .putExtra(EXTRA_REQUEST_ID, requestId);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static List<String> missing(Context context, String... names) {
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            // A name counts as missing only if the platform treats it as a runtime permission and
            // it is not granted to this context.
            if (!grantedByPlatform(name)
                    && ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        return missing;
    }

    /** Permissions that are no runtime permissions yet on this Android version are granted. */
    private static boolean grantedByPlatform(String name) {
        if (Manifest.permission.POST_NOTIFICATIONS.equals(name)) {
            // For example, on API 31 POST_NOTIFICATIONS is dropped from missing, and when asked
            // alone it runs ifGranted at once.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
        }
        if (Manifest.permission.ACTIVITY_RECOGNITION.equals(name)) {
            // Below API 29, FIT_DATA is therefore granted without asking.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        }
        return false;
    }
}
