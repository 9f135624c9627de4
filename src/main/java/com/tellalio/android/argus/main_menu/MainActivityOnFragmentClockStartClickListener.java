/*
 * Implements FragmentClock's start-click listener for an Activity. It holds that activity and a
 * DefaultOnFragmentClockStartClickHandler created in the constructor, and its click callback does
 * nothing with the sender or the intent code.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;

import com.tellalio.android.sleeptime.DefaultOnFragmentClockStartClickHandler;
import com.tellalio.android.sleeptime.FragmentClock;

public class MainActivityOnFragmentClockStartClickListener implements FragmentClock.OnFragmentClockStartClickListener {
    private DefaultOnFragmentClockStartClickHandler mDefaultOnFragmentClockStartClickHandler;
    private Activity mActivity;

    public MainActivityOnFragmentClockStartClickListener(Activity activity) {
        this.mActivity = activity;
        this.mDefaultOnFragmentClockStartClickHandler = new DefaultOnFragmentClockStartClickHandler();
    }

    @Override
    public void onFragmentClockStartClick(FragmentClock sender, long intentCode) {

    }
}
