/*
 * Shows a single questionnaire question and hands the updated question back to the screen that
 * launched it. start packs the question as a parcelable and the answer map as a serializable
 * extra, then launches for a result. onCreate reads both back, picks a fragment from the
 * question's type string and wires the buttons. Next asks the view model to save the answer, and
 * the updated question returns under UPDATED_QUESTION with RESULT_OK.
 */
package com.tellalio.android.argus.client_questionnaire

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityQuestionnaireBinding
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class HealthRecordQuestionnaireActivity : BaseFragmentActivity() {

    private lateinit var glucoseQuestion : GlucoseQuestion
    private lateinit var binding: ActivityQuestionnaireBinding
    private lateinit var viewModel: ClientQuestionnaireViewModel
    private lateinit var fragment: BaseQuestionnaireFragment
    /**
     * Replaced by the map from the launching intent; it stays empty only when the activity starts
     * without extras.
     */
    private var questionAnswerModel : HashMap<String, Any> = HashMap()

    companion object {
        const val CLIENT_QUESTIONNAIRE: String = "CLIENT_QUESTIONNAIRE"
        const val CLIENT_QUESTIONNAIRES_LIST: String = "CLIENT_QUESTIONNAIRES_LIST"
        const val UPDATED_QUESTION: String = "UPDATED_QUESTION"

        fun start(
            context: Activity, glucoseQuestion: GlucoseQuestion,
            questionAnswerModel: HashMap<String, Any>
        ) {
            val intent = Intent(context, HealthRecordQuestionnaireActivity::class.java)
            val b = Bundle()
            b.putParcelable(
                CLIENT_QUESTIONNAIRE,
                glucoseQuestion
            )
            intent.putExtras(b)
            intent.putExtra(
                CLIENT_QUESTIONNAIRES_LIST, questionAnswerModel
            )
            // The caller's onActivityResult receives request code 1002 together with RESULT_OK or
            // RESULT_CANCELED.
            context.startActivityForResult(intent, 1002)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_questionnaire)
        setUpViewModel()
        // Without extras, no fragment is pushed and the fields read from the intent stay unset.
        if (intent.extras != null) {
            glucoseQuestion = intent.extras!!.get(CLIENT_QUESTIONNAIRE) as GlucoseQuestion
            questionAnswerModel = intent.getSerializableExtra(
                CLIENT_QUESTIONNAIRES_LIST
            ) as HashMap<String, Any>
            // The type string selects the fragment: "single" and "multiple" both use
            // QuestionnaireGrid. Any other value, such as "date", finishes before a result is set,
            // so the caller gets RESULT_CANCELED.
            if (glucoseQuestion.type == "text") {
                fragment =
                    QuestionnaireText.newInstance(glucoseQuestion) as BaseQuestionnaireFragment
            } else if (glucoseQuestion.type == "picker") {
                fragment =
                    QuestionnairePicker.newInstance(glucoseQuestion) as BaseQuestionnaireFragment
            } else if (glucoseQuestion.type == "single" || glucoseQuestion.type == "multiple") {
                fragment =
                    QuestionnaireGrid.newInstance(glucoseQuestion) as BaseQuestionnaireFragment
            } else if (glucoseQuestion.type == "textview") {
                fragment =
                    QuestionnaireTextArea.newInstance(glucoseQuestion) as BaseQuestionnaireFragment
            } else {
                finish()
                return
            }
            push(fragment)
        }
        findViewById<CenteredCustomFontView>(R.id.toolbar_cross).setOnClickListener {
            finish()
        }
        findViewById<XMLTypefaceTextView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<XMLTypefaceTextView>(R.id.nextButton).setOnClickListener {
            val intent = Intent()
            viewModel.updateSingleAnswer(fragment, glucoseQuestion, questionAnswerModel)
            // The result is sent only after success emits and updatedGlucoseQuestion then emits as
            // well. Each emission of success registers another inner observer.
            viewModel.success.observe(this) {
                viewModel.updatedGlucoseQuestion.observe(this) {
                    val b = Bundle()
                    b.putParcelable(
                        UPDATED_QUESTION,
                        it
                    )
                    intent.putExtras(b)
                    // The caller reads the updated question from the UPDATED_QUESTION extra of
                    // this intent.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun setUpViewModel() {
        // The view model is scoped to this activity, so the same instance is returned after a
        // configuration change.
        viewModel =
            ViewModelProviders.of(this, ClientQuestionnaireViewModel.Factory(application, false))
                .get(ClientQuestionnaireViewModel::class.java)

        binding.viewModel = viewModel
        viewModel.fetchGlucoseQuestionnaire()

        // Both navigation events from the view model close the screen without setting a result.
        viewModel.goBackNavigation.observe(this) {
            finish()
        }
        viewModel.finishNavigation.observe(this) {
            finish()
        }
    }
}
