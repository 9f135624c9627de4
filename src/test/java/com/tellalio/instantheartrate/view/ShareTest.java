/*
 * Registers two fake apps that accept plain-text ACTION_SEND and opens Share with a bpm extra. It
 * then checks that com.twit heads the share list, that tapping row 1 sends the heart-rate text to
 * org.mail, and that Share finishes afterwards.
 */
package com.tellalio.instantheartrate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Makes Robolectric's package manager resolve a plain-text ACTION_SEND in the DEFAULT category
     * to this activity, so the activity shows up as a share target.
     */
    private static void app(String pkg, String name) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, name);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void heartRateIsSharedWithTheChosenAppTwitterFirst() throws Exception {
        // The apps are registered in this order, so the index-0 check below tests that Share
        // places com.twit ahead of org.mail.
        app("org.mail", "org.mail.Compose");
        app("com.twit", "com.twit.Tweet");
        Share share = Robolectric.buildActivity(Share.class, new Intent().putExtra(Share.EXTRA_BPM, 72)).setup().get();
        // The list is taken as the first child of the content frame, so this expects Share to set
        // a ListView as its content view.
        ListView shareList = (ListView) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals("com.twit.Tweet", ((ResolveInfo) shareList.getAdapter().getItem(0)).activityInfo.name);
        // Position 1 is org.mail once com.twit sits at 0. Passing a null view only works if the
        // click handler uses the position and not the view.
        shareList.performItemClick(null, 1, 1);
        Intent shared = shadowOf(share).getNextStartedActivity();
        assertEquals("org.mail", shared.getComponent().getPackageName());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("My Instant Heart Rate: 72"));
        assertTrue(share.isFinishing());
    }
}
