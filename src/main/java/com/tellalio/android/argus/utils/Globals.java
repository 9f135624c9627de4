package com.tellalio.android.argus.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorRes;

/** Older name of {@link UiUtils}'s background helper; hands on to it. */
public final class Globals {

    private Globals() {
    }

    public static void changeDrawableBackground(View view, Context context, @ColorRes int color) {
        UiUtils.changeDrawableBackground(view, context, color);
    }
}
