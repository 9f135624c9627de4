/*
 * Both factories return an unshown Toast for the caller to show, built on the given context or,
 * when it is null, on the application context.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user: information, and errors (which are logged too). */
public final class ToastUtils {

    private static final String LOG_TAG = "ToastUtils";

    private ToastUtils() {
    }

    public static Toast makeInfoToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(appContextOr(context), text, duration);
    }

    public static Toast makeErrorToast(Context context, String text, int duration) {
        // The error is logged as a warning before the toast is built, whether or not it is ever
        // shown.
        Log.w(LOG_TAG, "Error shown to the user: " + text);
        return Toast.makeText(appContextOr(context), text, duration);
    }

    private static Context appContextOr(Context context) {
        return context != null ? context : ApplicationContextProvider.getApplicationContext();
    }
}
