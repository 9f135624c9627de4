package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Checks that a screen is still alive before UI work, and starts activities from any context. */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static boolean isNotFinishing(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isGoneOrFinishing(Activity activity) {
        return !isNotFinishing(activity);
    }

    public static boolean isAttachedToNotFinishing(Fragment fragment) {
        return fragment != null && fragment.isAdded() && isNotFinishing(fragment.getActivity());
    }

    /** A context that is no activity needs a new task to start one. */
    public static void startActivity(Context context, Intent intent, Bundle options) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, options);
    }
}
