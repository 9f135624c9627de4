package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/** Message dialogs with one OK button, and one progress dialog at a time. */
public class DialogUtils {

    private ProgressDialog progressDialog;

    /** Each call names the screen that shows its dialog, so the context is not kept. */
    public DialogUtils(Context context) {
    }

    /** Shows a titled message on a screen that is still alive. */
    public static void showAlertDialog(String title, String message, Activity activity) {
        show(activity, title, message, null);
    }

    public void showAlertDialog(String title, String message, Context context) {
        show(context, title, message, null);
    }

    public void showAlertDialog(String message, Activity activity) {
        show(activity, null, message, null);
    }

    /** Runs the action when the user closes the message. */
    public void showAlertDialog(String message, Activity activity, Runnable onClosed) {
        show(activity, null, message, onClosed);
    }

    private static void show(Context context, String title, String message, Runnable onClosed) {
        if (context instanceof Activity && ContextUtils.isGoneOrFinishing((Activity) context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    if (onClosed != null) {
                        onClosed.run();
                    }
                })
                .show();
    }

    /** Shows the message in a progress dialog, replacing the one shown before. */
    public void showDialog(Context context, @StringRes int message) {
        clearDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(message));
        progressDialog.show();
    }

    public void clearDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
