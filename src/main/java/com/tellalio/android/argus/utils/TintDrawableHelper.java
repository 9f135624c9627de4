/*
 * Every colour is resolved by themeColor against the theme of the context given at construction,
 * so the same code yields different colours for differently themed contexts. getControlDrawable
 * fills in missing colours from the theme, builds a state list through getDefaultColorStateList
 * and applies it to a mutated, wrapped copy of the drawable.
 */
package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints drawables and bars with the colours of the context's theme (colorPrimary,
 * colorPrimaryDark, colorControlNormal, colorControlActivated), or with the colours given.
 */
public class TintDrawableHelper {

    private final Context context;

    public TintDrawableHelper(Context context) {
        this.context = context;
    }

    @ColorInt
    public int getControlNormalColor() {
        return themeColor(androidx.appcompat.R.attr.colorControlNormal);
    }

    public void setupToolbarBackgroundFromTheme(Toolbar toolbar) {
        toolbar.setBackgroundColor(themeColor(androidx.appcompat.R.attr.colorPrimary));
    }

    public void setupStatusBarBackgroundFromTheme(Activity activity) {
        activity.getWindow().setStatusBarColor(themeColor(androidx.appcompat.R.attr.colorPrimaryDark));
    }

    /** A toolbar icon in the theme's control colour. */
    public Drawable getToolbarDrawable(@DrawableRes int drawableRes) {
        return getControlDrawable(null, null, null, drawableRes);
    }

    /**
     * The drawable tinted with the normal colour, the pressed colour while pressed or activated,
     * and the checked colour while checked; a null colour is the theme's.
     */
    public Drawable getControlDrawable(Integer pressedColor, Integer normalColor, Integer checkedColor,
                                       @DrawableRes int drawableRes) {
        // mutate() gives this drawable its own state, so tinting it does not tint other uses of
        // the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTintList(drawable, getDefaultColorStateList(
                pressedColor != null ? pressedColor : themeColor(androidx.appcompat.R.attr.colorControlActivated),
                normalColor != null ? normalColor : getControlNormalColor(),
                checkedColor));
        return drawable;
    }

    public ColorStateList getDefaultColorStateList(@ColorInt int pressedColor, @ColorInt int normalColor,
                                                   Integer checkedColor) {
        int checked = checkedColor != null ? checkedColor : themeColor(androidx.appcompat.R.attr.colorControlActivated);
        // State lists match from the top down: a control that is both checked and pressed shows
        // the checked colour, and the empty set last catches every other state with the normal
        // colour.
        return new ColorStateList(
                new int[][]{
                        {android.R.attr.state_checked},
                        {android.R.attr.state_pressed},
                        {android.R.attr.state_activated},
                        {}},
                new int[]{checked, pressedColor, pressedColor, normalColor});
    }

    @ColorInt
    private int themeColor(@AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            // An attribute the theme lacks yields a fixed fallback colour instead of failing.
            return 0xFF757575;
        }
        // When the attribute points to a colour resource, resourceId is set and the colour is
        // looked up; a literal colour in the theme arrives in data.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
