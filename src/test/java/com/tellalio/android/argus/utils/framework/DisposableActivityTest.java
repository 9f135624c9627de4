/*
 * Checks that a Disposable handed to disposeOnDestroy stays live while the activity runs and is
 * disposed once the controller destroys the activity.
 */
package com.tellalio.android.argus.utils.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

@RunWith(RobolectricTestRunner.class)
public class DisposableActivityTest {

    @Test
    public void subscriptionsEndWhenTheScreenIsDestroyed() {
        ActivityController<DisposableActivity> controller = Robolectric.buildActivity(DisposableActivity.class).setup();
        // Disposables.empty() gives a fresh disposable whose isDisposed turns true only when it is
        // disposed, so it shows whether the activity disposed it.
        Disposable subscription = Disposables.empty();
        controller.get().disposeOnDestroy(subscription);
        assertFalse(subscription.isDisposed());

        controller.destroy();
        assertTrue(subscription.isDisposed());
    }
}
