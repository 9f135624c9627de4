/*
 * Verifies that the TellalioEventBus helpers send their events as local broadcasts carrying the
 * action strings that screens filter on. A receiver registered for two actions records each action
 * it gets. Three helpers fire, and the main looper is drained so the queued broadcasts arrive
 * before the check.
 */
package com.tellalio.android.argus;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TellalioEventBusTest {

    /** The premium offers close on "premium_purchase_success"; the calendar follows Google Fit. */
    @Test
    public void eventsReachTheScreensRegisteredForThem() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("premium_purchase_success");
        // Only the disabled action is registered, so the enabled event fired afterwards must not
        // appear in the received list.
        filter.addAction("GOOGLE_FIT_DISABLED");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        TellalioEventBus.premiumSuccessRequested(context);
        TellalioEventBus.GoogleFit.disabled(context);
        TellalioEventBus.GoogleFit.enabled(context);
        // LocalBroadcastManager delivers through the main looper, so without idling the received
        // list would still be empty.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("premium_purchase_success", "GOOGLE_FIT_DISABLED"), received);
    }
}
