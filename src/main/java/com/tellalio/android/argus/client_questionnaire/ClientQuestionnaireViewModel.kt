/*
 * Drives the glucose questionnaire pager. Questions come from the app settings, answers are
 * collected by question id, and each step's result reaches the screen only through the LiveData
 * fields the views observe. The full flow calls updateAnswers once per page, advancing pagerIndex
 * until the last question, then posts every collected answer in one request. updateSingleAnswer
 * saves one edited answer with a map the caller passes in. Both routes go through save, which
 * posts the exception message to error on failure.
 */
package com.tellalio.android.argus.client_questionnaire

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionnaireModel
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.GlucoseQuestionnaireAnswersRequest
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.framework.DisposableViewModel

/**
 * The glucose questionnaire: its questions from the app settings, the answers given page by page,
 * saved to the server at the last page (or one by one from the health record).
 */
class ClientQuestionnaireViewModel(application: Application, private val startCoachChat: Boolean) :
    DisposableViewModel(application) {

    /**
     * Fields typed Any carry no data; setting a new Any() is only a signal to observers.
     */
    val goBackNavigation = MutableLiveData<Any>()
    val finishNavigation = MutableLiveData<Any>()
    val error = MutableLiveData<String>()
    val info = MutableLiveData<String>()
    val pagerIndex = MutableLiveData<Int>()
    val fillTheValueMessage = MutableLiveData<Boolean>()
    val showChatActivityStartingDialog = MutableLiveData<Any>()
    val success = MutableLiveData<Any>()
    val updatedGlucoseQuestion = MutableLiveData<GlucoseQuestion>()

    /**
     * updateAnswers looks up page positions in this model, so fetchGlucoseQuestionnaire has to run
     * before answers come in.
     */
    private var questionnaire = GlucoseQuestionnaireModel()
    /**
     * Keyed by question id; a page answered twice keeps its latest answer.
     */
    private val answers = HashMap<String, Any>()

    /** The questionnaire the app settings hold; empty when they hold none. */
    fun fetchGlucoseQuestionnaire(): GlucoseQuestionnaireModel {
        AZB.getAPPSettingsForKey(KEY_GLUCOSE_QUESTIONNAIRE)?.get(KEY_GLUCOSE_QUESTIONNAIRE)?.let {
            // The settings value goes through a JSON round trip with Gson to become the model
            // class.
            questionnaire = Gson().run { fromJson(toJson(it), GlucoseQuestionnaireModel::class.java) }
        }
        return questionnaire
    }

    fun onBackClick() {
        goBackNavigation.value = Any()
    }

    /** Takes the page's answer and moves to the next page; after the last one saves all answers. */
    fun updateAnswers(fragment: BaseQuestionnaireFragment) {
        // With no answer the page stays put, and fillTheValueMessage asks the user to fill it in.
        val answer = fragment.getAnswer() ?: return run { fillTheValueMessage.value = true }
        val question = fragment.question
        answers[question.id] = answer
        // With three questions, for example, answering the second (index 1) sets pagerIndex to 2,
        // and answering the third saves. A question id missing from the list gives -1 and moves to
        // page 0.
        val index = questionnaire.data.indexOfFirst { it.id == question.id }
        if (index < questionnaire.data.size - 1) {
            pagerIndex.value = index + 1
        } else {
            save(answers) {
                if (startCoachChat) showChatActivityStartingDialog.value = Any() else finishNavigation.value = Any()
            }
        }
    }

    /** Saves the page's answer to [question] with the other answers; then the updated question is posted. */
    fun updateSingleAnswer(fragment: BaseQuestionnaireFragment, question: GlucoseQuestion, answers: HashMap<String, Any>) {
        val answer = fragment.getAnswer() ?: return run { fillTheValueMessage.value = true }
        // The caller's map is changed in place, so it keeps this answer after the call.
        answers[question.id] = answer
        save(answers) {
            updatedGlucoseQuestion.value = question.withAnswer(answer)
            success.value = Any()
        }
    }

    private fun save(answers: Map<String, Any>, onSaved: () -> Unit) {
        // Values are turned into strings for the request; the response body is not read, only
        // whether the call succeeded.
        API.getInstance().asyncCallRequest(GlucoseQuestionnaireAnswersRequest(answers.mapValues { it.value.toString() }),
            object : API.OnAPIAsyncResponse<HashMap<String, String>> {
                override fun onAPIRequestSuccess(request: APIRequest<HashMap<String, String>>, response: HashMap<String, String>) =
                    onSaved()

                override fun onAPIRequestFailure(request: APIRequest<HashMap<String, String>>, exception: APIException) {
                    error.value = exception.message ?: ""
                }
            })
    }

    class Factory(private val application: Application, private val startCoachChat: Boolean) :
        ViewModelProvider.AndroidViewModelFactory(application) {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ClientQuestionnaireViewModel(application, startCoachChat) as T
    }

    companion object {
        const val KEY_GLUCOSE_QUESTIONNAIRE = "glucose_questionnaire"
    }
}
