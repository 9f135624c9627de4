/*
 * Checks that IHRPreferencesServiceImpl and IHRPreferencesImpl share storage: a flag written
 * through the service must read back as true from a new preferences object.
 */
package com.tellalio.android.argus.preferences;

import static org.junit.Assert.assertTrue;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IHRPreferencesImplTest {

    /** The payment code activates the account through the service; the home screen reads it. */
    @Test
    public void accountActivatedThroughTheServiceIsReadByTheHomeScreensPreferences() {
        // Both classes reach their storage through this application context, so it is set before
        // either is built.
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        IHRPreferencesService payment = new IHRPreferencesServiceImpl();
        payment.setActivateAccount(true);
        assertTrue(new IHRPreferencesImpl().isActivateAccount());
    }
}
