package com.tellalio.android.instantheartrate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpgradeStarterKitActivityTest {

    @Test
    public void offersPremiumAndLeadsToThePurchaseScreenOrOnForFree() {
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication());
        UpgradeStarterKitActivity kit = Robolectric.buildActivity(UpgradeStarterKitActivity.class).setup().get();
        assertEquals(3, kit.mListView.getAdapter().getCount());

        kit.findViewById(R.id.premiumbtnView).performClick();
        assertNull(shadowOf(kit).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        kit.findViewById(R.id.learnPremium).performClick();
        assertEquals(PremiumPurchaseActivity.class.getName(), shadowOf(kit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(kit.isFinishing());
        ShadowLooper.idleMainLooper();
        kit.findViewById(R.id.startFree).performClick();
        assertTrue(kit.isFinishing());
    }
}
