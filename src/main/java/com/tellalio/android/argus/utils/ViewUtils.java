package com.tellalio.android.argus.utils;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

/** View helpers. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Animates every change of the group's children; with includeChildren, also of each child group's. */
    public static void setLayoutTransitionToAnimateAll(ViewGroup group, boolean includeChildren) {
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        group.setLayoutTransition(transition);
        if (includeChildren) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof ViewGroup) {
                    setLayoutTransitionToAnimateAll((ViewGroup) group.getChildAt(i), true);
                }
            }
        }
    }
}
