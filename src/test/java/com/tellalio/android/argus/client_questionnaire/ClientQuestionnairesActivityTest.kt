/*
 * Robolectric tests for the client questionnaire screen, run against a StubServer with a signed-in
 * user and synced app settings. Each test starts the activity from the intent that
 * `ClientQuestionnairesActivity.start` queued, then presses the next and back buttons, idling the
 * main looper after each press. Answers go into whatever fragment the ViewPager currently shows.
 * The first test checks that an empty page blocks the next button, that back steps one page, and
 * that the last page stores every answer on the server. The second test checks that the page
 * position and the back steps survive a recreated activity.
 */
package com.tellalio.android.argus.client_questionnaire

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.premium.PremiumTestSupport
import com.tellalio.android.argus.settings.VersionRetriever
import com.tellalio.android.argus.utils.AZB
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ClientQuestionnairesActivityTest {

    /**
     * Replaced in each setUp and stopped in tearDown, so no test sees another test's stored data.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = PremiumTestSupport.startServer()
        PremiumTestSupport.signIn(server)
        // `blockingGet` waits for the settings sync to finish, so the activity starts only after
        // it is done.
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun pagesTakeEachAnswer_unansweredPickerAsksForIt_backReturns_andTheLastPageSavesAll() {
        ClientQuestionnairesActivity.start(true)
        val controller = Robolectric.buildActivity(ClientQuestionnairesActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // Asks the adapter for the item at the current position to reach the fragment on screen,
        // then finds the input inside its view; every lookup is tied to whatever page is current
        // at that moment.
        fun <T : View> input(id: Int): T =
            (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).requireView().findViewById(id)
        fun next() {
            activity.findViewById<View>(R.id.nextButton).performClick()
            // Idling runs the posted work, so the page change or toast has happened before the
            // next assertion reads it.
            ShadowLooper.idleMainLooper()
        }

        // Nothing is chosen yet, so the press only shows the "please fill" toast and the pager
        // stays on page 0.
        next()
        assertEquals(activity.getString(R.string.please_fill_the_value), ShadowToast.getTextOfLatestToast())
        assertEquals(0, pager.currentItem)
        input<Spinner>(R.id.questionnaireInput).setSelection(1)
        next()
        assertEquals(1, pager.currentItem)
        next() // no option checked: the page stays
        assertEquals(1, pager.currentItem)
        // The assertion comes straight after the click with no idling, so the test expects the
        // back step to take effect at once.
        activity.findViewById<View>(R.id.backButton).performClick()
        assertEquals(0, pager.currentItem)

        // Page 0 still holds spinner selection 1 from before, so this press moves forward again
        // without a toast.
        next()
        // Views with ids 1 and 3 are ticked; the assertion below expects them saved as "1,3" under
        // "treatment".
        input<CheckBox>(1).performClick()
        input<CheckBox>(3).performClick()
        next()
        input<RadioButton>(2).performClick()
        next()
        input<EditText>(R.id.questionnaireInput).setText("Dr. Lee")
        next()
        input<EditText>(R.id.questionnaireInput).setText("Lower my HbA1c")
        next()
        // The dialog appearing is the sign that the last page has finished saving.
        PremiumTestSupport.idleUntil { ShadowDialog.getLatestDialog() != null }

        // `single()` fails if the store holds no entry or more than one, so a missing save or a
        // duplicate save both fail the test.
        assertEquals(mapOf("diagnosis" to "1", "treatment" to "1,3", "measuring" to "2", "doctor" to "Dr. Lee", "goals" to "Lower my HbA1c"),
            server.store<Map<String, String>>("community.questionnaire_answers").values.single())
        ShadowDialog.getLatestDialog().dismiss()
        ShadowLooper.idleMainLooper()
        // Dismissing the dialog finishes the questionnaire.
        assertTrue(activity.isFinishing)
        controller.destroy()
    }

    @Test
    fun afterTheScreenIsRecreatedBackStillReturnsPageByPage() {
        ClientQuestionnairesActivity.start(true)
        val controller = Robolectric.buildActivity(ClientQuestionnairesActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        // A function instead of a value, because `recreate()` replaces the activity and its views;
        // a saved reference would still point at the old pager.
        fun pager() = controller.get().findViewById<ViewPager>(R.id.viewpager)
        fun <T : View> input(id: Int): T =
            (pager().adapter!!.instantiateItem(pager(), pager().currentItem) as Fragment).requireView().findViewById(id)
        fun tap(id: Int) {
            controller.get().findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
        }
        input<Spinner>(R.id.questionnaireInput).setSelection(1)
        tap(R.id.nextButton)
        input<CheckBox>(1).performClick()
        tap(R.id.nextButton)
        assertEquals(2, pager().currentItem)

        // The pager must come back on page 2, and the two back presses must then step 2 → 1 → 0
        // instead of leaving the screen.
        controller.recreate()
        assertEquals(2, pager().currentItem)
        tap(R.id.backButton)
        assertEquals(1, pager().currentItem)
        tap(R.id.backButton)
        assertEquals(0, pager().currentItem)
        controller.destroy()
    }
}
