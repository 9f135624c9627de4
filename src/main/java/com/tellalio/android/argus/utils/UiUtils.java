package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * The app's UI helpers: pixel conversion, fullscreen and view locking come from
 * {@link com.tellalio.android.argus.utils.viewpagerindicator.UiUtils}; this adds background tinting.
 */
public class UiUtils extends com.tellalio.android.argus.utils.viewpagerindicator.UiUtils {

    /** Tints the view's background drawable (for example a rounded button shape) with the colour. */
    public static void changeDrawableBackground(View view, Context context, @ColorRes int color) {
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundColor(ContextCompat.getColor(context, color));
            return;
        }
        Drawable tinted = DrawableCompat.wrap(background.mutate());
        DrawableCompat.setTint(tinted, ContextCompat.getColor(context, color));
        view.setBackground(tinted);
    }
}
