/*
 * Holds a plus/minus value control's views: two ImageViews, minus and plus, and a TextView for the
 * value. It also declares a nullable Float variable, verticalValueMargin, which the subclass sets.
 * No getter is declared for the variable.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/** Views of the view_plus_minus_value layout, and its verticalValueMargin variable. */
public abstract class ViewPlusMinusValueBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView minus;
    @NonNull
    public final android.widget.ImageView plus;
    @NonNull
    public final android.widget.TextView value;
    /**
     * Bindable and boxed, so it may be null.
     */
    @Bindable
    protected Float mVerticalValueMargin;

    protected ViewPlusMinusValueBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView minus
        , android.widget.ImageView plus
        , android.widget.TextView value) {
        super(_bindingComponent, _root, _localFieldCount);
        this.minus = minus;
        this.plus = plus;
        this.value = value;
    }

    /**
     * Left to the subclass.
     */
    public abstract void setVerticalValueMargin(@Nullable Float verticalValueMargin);
}
