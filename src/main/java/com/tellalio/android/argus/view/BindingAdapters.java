/*
 * Lets layouts set start and end margins through binding expressions. Each adapter rounds the
 * float to whole pixels and sets the view's layout params again, so the view is laid out anew.
 */
package com.tellalio.android.argus.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.BindingAdapter;

/** Binding adapters of the layouts' binding expressions. */
public final class BindingAdapters {

    private BindingAdapters() {
    }

    @BindingAdapter("layout_marginStart")
    public static void setLayoutMarginStart(View view, float margin) {
        // The parent must give the view margin-aware params, or this cast throws; e.g. 12.6
        // becomes a 13-pixel margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMarginStart(Math.round(margin));
        view.setLayoutParams(params);
    }

    @BindingAdapter("layout_marginEnd")
    public static void setLayoutMarginEnd(View view, float margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMarginEnd(Math.round(margin));
        view.setLayoutParams(params);
    }
}
