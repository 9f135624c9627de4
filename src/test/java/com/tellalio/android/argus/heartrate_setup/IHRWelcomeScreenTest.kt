/*
 * Follows the heart-rate onboarding from the welcome screen to the birth date step and on to the
 * measurement guide. Showing the welcome screen clears the first-launch flag that ArgusParameters
 * reads, and its start view opens the birth date step. That step stores the picked date in
 * IHRPreferencesImpl, starts the how-to-measure screen and finishes itself.
 */
package com.tellalio.android.argus.heartrate_setup

import android.view.View
import android.widget.DatePicker
import com.tellalio.android.argus.R
import com.tellalio.android.argus.onboarding.ArgusParameters
import com.tellalio.android.argus.onboardings.HowToMeasureIHRActivity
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
class IHRWelcomeScreenTest {

    @Before
    fun setUp() {
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun welcome_clearsFirstLaunch_andStartOpensBirthDateStep() {
        val app = RuntimeEnvironment.getApplication()
        // Before the welcome screen is built the flag still reports a first launch, so the
        // assertion after setup shows that creating the screen cleared it.
        assertTrue(ArgusParameters(app).isFirstLaunch())
        val controller = Robolectric.buildActivity(IHRWelcomeScreen::class.java).setup()
        assertFalse(ArgusParameters(app).isFirstLaunch())

        controller.get().findViewById<View>(R.id.startMeasurementView).performClick()
        assertEquals(DOBSetUpActivity::class.java.name,
            shadowOf(controller.get()).nextStartedActivity.component!!.className)
        controller.destroy()
    }

    @Test
    fun birthDate_isKeptForTheProfile_andFlowGoesOnToHowToMeasure() {
        val controller = Robolectric.buildActivity(DOBSetUpActivity::class.java).setup()
        val activity = controller.get()
        // DatePicker months are zero-based, so month 6 is July and the stored value reads
        // 07/05/1990, month first.
        activity.findViewById<DatePicker>(R.id.dobPicker).updateDate(1990, 6, 5)
        activity.findViewById<View>(R.id.dobNextView).performClick()

        assertEquals("07/05/1990", IHRPreferencesImpl().dateOfBirthValue)
        assertEquals(HowToMeasureIHRActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        controller.destroy()
    }
}
