/*
 * Decides whether to warn and builds the warning. The check needs both a GPS-capable activity
 * definition and a secure lock screen, and the dialog's OK button runs the caller's listener.
 */
package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;

/** Warns before a GPS activity is recorded on a device with a secure lock screen. */
public final class KeyguardUtils {

    private KeyguardUtils() {
    }

    public static boolean displayKeyguardAlert(ActivityDefinition definition) {
        KeyguardManager keyguard = (KeyguardManager) ApplicationContextProvider.getApplicationContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as no secure lock, so no warning is shown.
        return definition.isGPSAvailable() && keyguard != null && keyguard.isKeyguardSecure();
    }

    /**
     * create() does not show the dialog; the caller shows it.
     */
    public static Dialog buildAlertDialog(Activity activity, DialogInterface.OnClickListener onContinue) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.keyguard_alert_message)
                .setPositiveButton(android.R.string.ok, onContinue)
                .create();
    }
}
