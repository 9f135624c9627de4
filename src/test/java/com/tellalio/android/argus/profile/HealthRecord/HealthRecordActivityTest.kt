/*
 * Tests the health record list and its question editor against the StubServer. Setup signs a user
 * in, seeds one stored questionnaire answer for the doctor question and waits for the app settings
 * sync, so the list has questions and answers to show. The first test opens the picker question at
 * row 0 and picks the third option. It then checks the editor's result, the merged answers on the
 * server and the refreshed row. The second test checks that a question of unknown type closes the
 * editor.
 */
package com.tellalio.android.argus.profile.HealthRecord

import android.app.Activity
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.client_questionnaire.HealthRecordQuestionnaireActivity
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
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class HealthRecordActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = PremiumTestSupport.startServer()
        val user = PremiumTestSupport.signIn(server)
        server.store<MutableMap<String, String>>("community.questionnaire_answers")[user] = mutableMapOf("doctor" to "Dr. Lee")
        // blockingGet holds the test until the sync completes, so the activity is built with the
        // settings already stored.
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Builds row views straight from the adapter, so rows can be read without layout; text2 holds
     * the answer shown in the row.
     */
    private fun answerShown(list: ListView, row: Int) =
        list.adapter.getView(row, null, list).findViewById<TextView>(android.R.id.text2).text.toString()

    @Test
    fun recordShowsTheAnswers_andAnEditedAnswerIsSavedAndShown() {
        val record = Robolectric.buildActivity(HealthRecordActivity::class.java).setup()
        val list = record.get().findViewById<ListView>(R.id.healthRecordList)
        // Answers load off the main thread; the looper is idled until row 3 shows the seeded
        // answer.
        PremiumTestSupport.idleUntil { answerShown(list, 3) == "Dr. Lee" }
        assertEquals("Dr. Lee", answerShown(list, 3))
        assertEquals(record.get().getString(R.string.health_record_unanswered), answerShown(list, 0))

        list.performItemClick(null, 0, 0) // the picker question
        val edit = shadowOf(record.get()).nextStartedActivityForResult
        assertEquals(HealthRecordQuestionnaireActivity::class.java.name, edit.intent.component!!.className)
        val editor = Robolectric.buildActivity(HealthRecordQuestionnaireActivity::class.java, edit.intent).setup()
        val page = (editor.get() as FragmentActivity).supportFragmentManager.findFragmentById(R.id.activity_with_fragment_container)!!
        // Index 2 of the picker must map to the answer shown as Type 2 and stored as diagnosis 2.
        page.requireView().findViewById<Spinner>(R.id.questionnaireInput).setSelection(2)
        editor.get().findViewById<TextView>(R.id.nextButton).performClick()
        PremiumTestSupport.idleUntil { editor.get().isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).resultCode)
        val result = shadowOf(editor.get()).resultIntent
        assertEquals("Type 2", result.getParcelableExtra<GlucoseQuestion>(HealthRecordQuestionnaireActivity.UPDATED_QUESTION)!!.answerText())
        // The server must keep the earlier doctor answer beside the new one, so saving merges the
        // answers rather than replacing them.
        assertEquals(mapOf("doctor" to "Dr. Lee", "diagnosis" to "2"),
            server.store<Map<String, String>>("community.questionnaire_answers").values.single())
        // Feeding the editor's result back to the record must refresh row 0 without a reload.
        shadowOf(record.get()).receiveResult(edit.intent, Activity.RESULT_OK, result)
        assertEquals("Type 2", answerShown(list, 0))
        editor.destroy()
        record.destroy()
    }

    @Test
    fun aQuestionOfUnknownTypeClosesTheEditor() {
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        // The slider type is not one the editor handles, so the editor must finish during setup.
        HealthRecordQuestionnaireActivity.start(host.get(), GlucoseQuestion("q", "How?", "slider"), HashMap())
        val editor = Robolectric.buildActivity(HealthRecordQuestionnaireActivity::class.java,
            shadowOf(host.get()).nextStartedActivityForResult.intent).setup()
        assertTrue(editor.get().isFinishing)
        editor.destroy()
        host.destroy()
    }
}
