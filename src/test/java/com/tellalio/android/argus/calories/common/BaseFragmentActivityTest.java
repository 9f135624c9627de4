/*
 * Checks that BaseFragmentActivity.push leaves the last pushed fragment shown in the container
 * with id activity_with_fragment_container. A minimal Host subclass supplies that container and an
 * AppCompat theme.
 */
package com.tellalio.android.argus.calories.common;

import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    public static class Host extends BaseFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the base activity is created with an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // push places fragments in the view with this id, so the host must provide it.
            container.setId(R.id.activity_with_fragment_container);
            setContentView(container);
        }
    }

    @Test
    public void pushedFragmentReplacesTheShownOne() {
        Host host = Robolectric.setupActivity(Host.class);
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        host.push(first);
        host.push(second);
        // Fragment transactions are applied later, so they are run here before the lookup.
        host.getSupportFragmentManager().executePendingTransactions();

        // assertSame checks identity: the second push replaced the first fragment rather than
        // adding a copy.
        assertSame(second, host.getSupportFragmentManager().findFragmentById(R.id.activity_with_fragment_container));
    }
}
