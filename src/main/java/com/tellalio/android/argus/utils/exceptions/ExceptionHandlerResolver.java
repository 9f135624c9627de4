/*
 * The activity is checked first, then the message is chosen, then a dialog is built whose
 * dismissal is reported through the caller's listener.
 */
package com.tellalio.android.argus.utils.exceptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.utils.ContextUtils;

/** Tells the user that a call to the server failed, with its error, on a screen still open. */
public final class ExceptionHandlerResolver {

    private ExceptionHandlerResolver() {
    }

    public static void resolveApiFailure(Activity activity, APIRequest<?> request, APIException exception,
                                         DialogInterface.OnDismissListener onDismiss) {
        // Nothing is shown for a null, finishing or destroyed activity, so onDismiss is not called
        // then either.
        if (!ContextUtils.isNotFinishing(activity)) {
            return;
        }
        // A null exception, or one without a message, falls back to the stock
        // request_failed_message text.
        String message = exception != null && exception.getMessage() != null
                ? exception.getMessage() : activity.getString(R.string.request_failed_message);
        // Pressing OK only closes the dialog, which then calls onDismiss.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.request_failed_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismiss)
                .show();
    }
}
