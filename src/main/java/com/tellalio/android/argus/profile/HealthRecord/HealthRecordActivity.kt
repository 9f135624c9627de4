/*
 * Fills the list with the glucose questionnaire's questions from the view model, then asks the
 * server for answers keyed by question id and folds them into the rows. The questions list backs
 * the adapter directly, so each change is made in that list and followed by notifyDataSetChanged.
 * The answers map is kept alongside and handed to the editor on each tap; an edited question
 * returned to onActivityResult updates both.
 */
package com.tellalio.android.argus.profile.HealthRecord

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.GlucoseQuestionnaireAnswersRequest
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel
import com.tellalio.android.argus.client_questionnaire.HealthRecordQuestionnaireActivity
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * The user's health record: the questions of the glucose questionnaire with the user's answers
 * from the server. A tap opens the question's editor; the answer it saves replaces the row's.
 */
class HealthRecordActivity : DisposableActivity() {

    /**
     * This is the same list object the adapter was built with, so it must be changed in place,
     * never reassigned.
     */
    private val questions = ArrayList<GlucoseQuestion>()
    /**
     * Maps question id to answer. Questions the server did not answer have no entry; an edited
     * question with no answer is stored as an empty string.
     */
    private val answers = HashMap<String, Any>()
    private lateinit var adapter: ArrayAdapter<GlucoseQuestion>

    companion object {
        private const val REQUEST_EDIT_QUESTION = 1002

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, HealthRecordActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_records)
        adapter = object : ArrayAdapter<GlucoseQuestion>(this, android.R.layout.simple_list_item_2, android.R.id.text1, questions) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // super fills text1 from the item's toString; both lines are then set explicitly,
                // and an empty answer text shows the unanswered string instead.
                val row = super.getView(position, convertView, parent)
                row.findViewById<TextView>(android.R.id.text1).text = questions[position].question
                row.findViewById<TextView>(android.R.id.text2).text =
                    questions[position].answerText().ifEmpty { getString(R.string.health_record_unanswered) }
                return row
            }
        }
        val list = findViewById<ListView>(R.id.healthRecordList)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            HealthRecordQuestionnaireActivity.start(this, questions[position], answers)
        }
        val questionnaire = ViewModelProviders.of(this, ClientQuestionnaireViewModel.Factory(application, false))
            .get(ClientQuestionnaireViewModel::class.java).fetchGlucoseQuestionnaire()
        // The rows show as unanswered until the answers request returns.
        questions.addAll(questionnaire.data)
        API.getInstance().asyncCallRequest(GlucoseQuestionnaireAnswersRequest(),
            object : API.OnAPIAsyncResponse<HashMap<String, String>> {
                override fun onAPIRequestSuccess(request: APIRequest<HashMap<String, String>>, response: HashMap<String, String>) {
                    answers.putAll(response)
                    // A question with no answer from the server gets withAnswer(null).
                    questions.replaceAll { it.withAnswer(response[it.id]) }
                    adapter.notifyDataSetChanged()
                }

                // On failure the rows keep their unanswered state, and only the message is shown.
                override fun onAPIRequestFailure(request: APIRequest<HashMap<String, String>>, exception: APIException) {
                    Toast.makeText(this@HealthRecordActivity, exception.message, Toast.LENGTH_LONG).show()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, cancelled edits and results without data.
        if (requestCode == REQUEST_EDIT_QUESTION && resultCode == RESULT_OK && data != null) {
            val updated = data.getParcelableExtra<GlucoseQuestion>(HealthRecordQuestionnaireActivity.UPDATED_QUESTION)!!
            // Keeps the map in step with the row, so the next editor opened sees this answer.
            answers[updated.id] = updated.answer.orEmpty()
            // Matches by id: the row with updated.id is replaced and all others stay; an id not in
            // the list changes no row.
            questions.replaceAll { if (it.id == updated.id) updated else it }
            adapter.notifyDataSetChanged()
        }
    }
}
