/*
 * Wraps InputMethodManager, looked up from each view's own context. Hiding needs a window token,
 * so the activity form falls back to the decor view when nothing has focus.
 */
package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard. */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Hides the keyboard of whatever view has the focus in the activity. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        hideSoftKeyboard(focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            // Flags 0 hides the keyboard however it was opened.
            inputMethods(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(View view) {
        // The keyboard is asked for only once the view has taken focus, because the input method
        // serves the focused view.
        if (view != null && view.requestFocus()) {
            inputMethods(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager inputMethods(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
