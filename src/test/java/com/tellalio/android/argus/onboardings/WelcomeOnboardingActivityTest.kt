/*
 * Checks in Robolectric that opening the welcome onboarding clears the first-launch preference,
 * that its pager builds three pages with one indicator dot each, and that tapping the bottom bar
 * starts HowToMeasureIHRActivity and finishes the onboarding.
 */
package com.tellalio.android.argus.onboardings

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeOnboardingActivityTest {

    @Before
    fun setUp() {
        // IHRPreferencesImpl reaches its storage through the shared application context, so the
        // context must be set before the test builds preferences or the activity.
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun opening_clearsFirstLaunchFlag_andGetStartedOpensHowToMeasure() {
        val prefs = IHRPreferencesImpl()
        assertTrue(prefs.isFirstLaunch)
        val activity = Robolectric.buildActivity(WelcomeOnboardingActivity::class.java).setup().get()
        assertFalse(prefs.isFirstLaunch)

        // all three pages build, one dot each
        activity.findViewById<ViewPager>(R.id.pager).currentItem = 2
        // Idling the main looper runs any work posted by the page change before the dots are
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, activity.findViewById<LinearLayout>(R.id.llDots).childCount)

        activity.findViewById<View>(R.id.bottomlayout).performClick()
        assertEquals(HowToMeasureIHRActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
