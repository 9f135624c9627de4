/*
 * Calls FirstTimeLaunchController.remindMeLater twice on a bare Activity host. The first call must
 * set MainActivity's static flag and the stored remind-me preference and start
 * UpgradeStarterKitActivity, and the second call must start nothing.
 */
package com.tellalio.android.argus

import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstTimeLaunchControllerTest {

    @Test
    fun remindMeLater_setsTheFlags_andOpensTheStarterKitOnlyOnce() {
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val controller = FirstTimeLaunchController(host)

        controller.remindMeLater()
        assertTrue(MainActivity.isRemindMeClick)
        // A new IHRPreferencesImpl instance reads the value, so the flag has to be stored, not
        // only held in memory.
        assertTrue(IHRPreferencesImpl().isRemindMeClicked)
        assertEquals(UpgradeStarterKitActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        controller.remindMeLater()
        // The first start was already taken off the queue above, so null here means the second
        // call started no activity.
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
