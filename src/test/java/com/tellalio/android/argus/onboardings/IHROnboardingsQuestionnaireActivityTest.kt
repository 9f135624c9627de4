/*
 * Tests the questionnaire built from three questions written into the app settings preferences.
 * Question 1 has options 1 and 2; question 2 depends on option 1 and question 3 on option 2. The
 * page shown after the first answer therefore tells which follow-up was picked. clickOption is
 * shared with the measurement flow test and taps a row on whichever page the pager shows.
 */
package com.tellalio.android.argus.onboardings

import android.content.Context
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.request.AppSettingsRequest
import com.tellalio.android.argus.authentication.IHRAuthenticationActivity
import com.tellalio.android.argus.mealplans.CustomViewPager
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Taps the option at the position on the questionnaire's current page. */
internal fun clickOption(activity: IHROnboardingsQuestionnaireActivity, position: Int) {
    val pager = activity.findViewById<CustomViewPager>(R.id.viewpager)
    // Asks the adapter for the fragment of the current page so that its row list can be reached.
    val page = pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment
    val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
    // Robolectric does not lay views out by itself. Measuring and laying out at 1000 by 1000 makes
    // the list bind rows, so findViewHolderForAdapterPosition has a holder to return.
    list.measure(0, 0)
    list.layout(0, 0, 1000, 1000)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

@RunWith(RobolectricTestRunner::class)
class IHROnboardingsQuestionnaireActivityTest {

    /**
     * Builds one single-choice question with options 1 and 2; when parentOption is set, the
     * question depends on that option of question 1.
     */
    private fun question(id: Int, parentOption: Int?) =
        """{"id":"$id","title":"T$id","question":"Q$id","type":"single","options":[{"id":1,"text":"A"},{"id":2,"text":"B"}]""" +
            (parentOption?.let { ""","dependantQuestionId":"1","dependantOptionIDs":[$it]""" } ?: "") + "}"

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        // the app settings as the sync keeps them
        val settings = """{"ihr_onboarding_questionnaire":{"value":{"questions":[${question(1, null)},${question(2, 1)},${question(3, 2)}]}}}"""
        app.getSharedPreferences(AppSettingsRequest.SHARED_PREFERENCES_APP_SETTINGS, Context.MODE_PRIVATE)
            .edit().putString(AppSettingsRequest.KEY_APP_SETTINGS_JSON, settings).commit()
    }

    @Test
    fun firstAnswer_isStored_andPicksItsFollowUpQuestion_thenSignIn() {
        val activity = Robolectric.buildActivity(IHROnboardingsQuestionnaireActivity::class.java).setup().get()
        val pager = activity.findViewById<CustomViewPager>(R.id.viewpager)

        clickOption(activity, 1) // option id 2 of question 1
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        // The stored value is the option id 2, not the tapped position 1. Pages count from zero,
        // so question 3 is page 2.
        assertEquals(2, IhrSharedPreferencesHelper.getSelectedQuestionnaireOption(activity))
        assertEquals(2, pager.currentItem) // question 3 follows option 2

        clickOption(activity, 0)
        activity.findViewById<android.view.View>(R.id.nextButton).performClick()
        assertEquals(IHRAuthenticationActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun nextWithoutAnswer_staysOnPage_andBackReturnsToThePageLeft() {
        val activity = Robolectric.buildActivity(IHROnboardingsQuestionnaireActivity::class.java).setup().get()
        val pager = activity.findViewById<CustomViewPager>(R.id.viewpager)
        // Next with nothing chosen leaves the pager on the first page.
        activity.findViewById<android.view.View>(R.id.nextButton).performClick()
        assertEquals(0, pager.currentItem)

        clickOption(activity, 0) // option id 1 of question 1
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(1, pager.currentItem)

        // Back steps the pager back one page; on the first page it finishes the activity.
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
