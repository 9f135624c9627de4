package com.tellalio.android.argus.utils.span_range;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import hell.views.Checkable;

/**
 * The host decides which time spans the statistics fragment may enter and how their switches look.
 */
public interface OnTimeSpanRangeChangedListener {

    boolean shouldChangeTimeSpanRangeController(Activity activity, Fragment fragment, TimeSpanRangeController controller);

    void onChangeTimeSpanRangeController(Activity activity, Fragment fragment, TimeSpanRangeController controller);

    void setupTimeSpanRangeViewForController(Activity activity, Fragment fragment, TimeSpanRangeController controller, Checkable view);
}
