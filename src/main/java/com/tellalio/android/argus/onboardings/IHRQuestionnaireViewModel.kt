/*
 * Keeps the state of an IHR onboarding questionnaire paged in a ViewPager and picks the page that
 * follows each answer. fetchIHRQuestionnaire must load a model before updateAnswers gets a real
 * answer, since the lookup reads the model it stores. Each answer is recorded, and then either a
 * pager index or a next-screen signal is posted. All results reach the UI through MutableLiveData,
 * and two binding adapters set up the pager and the back arrow from layouts.
 */
package com.tellalio.android.argus.onboardings

import android.app.Application

import androidx.databinding.BindingAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.api.model.IHROnboardingsQuestionnaireModel
import com.tellalio.android.argus.api.model.IHRQuestion
import com.tellalio.android.argus.api.model.IHRQuestionAnswer
import com.tellalio.android.argus.client_questionnaire.adapter.CustomFragmentPagerAdapter
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.view.CenteredCustomFontView

class IHRQuestionnaireViewModel(application: Application,
                                private val defaultvalu: Boolean) : DisposableViewModel(application) {

    companion object {
        @JvmStatic
        @BindingAdapter("adapter")
        fun setAdapter(pager: ViewPager, adapter: CustomFragmentPagerAdapter) {
            pager.setAdapter(adapter);
        }

        @JvmStatic
        @BindingAdapter( "initBackArrow")
        fun initBackArrow(arrow: CenteredCustomFontView, count: Int) {
            arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"))
        }
    }

    lateinit var answer: IHRQuestionAnswer

    private var ihrQuestionnaireData = MutableLiveData<IHROnboardingsQuestionnaireModel>()
    private lateinit var questionnaires: IHROnboardingsQuestionnaireModel
    private lateinit var data: IHROnboardingsQuestionnaireModel

    /**
     * Stores the loaded model in both lateinit fields and publishes it. On null it returns a fresh
     * empty model and leaves them unset, so a later non-null answer in updateAnswers would throw
     * UninitializedPropertyAccessException.
     */
    fun fetchIHRQuestionnaire(): IHROnboardingsQuestionnaireModel {
        val ihrQuestionnaire = IHROnboardingsQuestionnaireAZB.getIHRQuestionnaire();
        return if (ihrQuestionnaire != null) {
            questionnaires = ihrQuestionnaire
            data = questionnaires
            ihrQuestionnaireData.value = questionnaires
            questionnaires
        } else {
            IHROnboardingsQuestionnaireModel()
        }
    }

    var itemClickChanges = MutableLiveData<Any>()

    fun onBackArrowClick() {
        goBackNavigation.value = Any()
    }

    fun onItemClickChanges() {
        itemClickChanges.value = Any()
    }

    /**
     * These are the navigation and selection channels the UI observes. The Any-typed ones carry no
     * data and act only as signals.
     */
    var selectedPosition = MutableLiveData<Int>()
    var selectedOptionId = MutableLiveData<Int>()
    var pagerIndex = MutableLiveData<Int>()
    var showNextScreen = MutableLiveData<Any>()
    var goBackNavigation = MutableLiveData<Any>()
    var finishNavigation = MutableLiveData<Any>()


    private val answers = HashMap<String, IHRQuestionAnswer>()

    /**
     * Answers are keyed by questionId, so answering the same question again replaces the earlier
     * entry. A dependent question's position is posted as the pager index. When none matches,
     * showNextScreen fires.
     */
    fun updateAnswers(fragment: BaseIHRQuestionnaireFragment) {
        fragment.getAnswer()?.let {answer ->
            answers[answer.questionId] = answer;
            nextQuestionIndexForAnwser(answer, answer.question)?.let {
                pagerIndex.value = it
            } ?: run {
                showNextScreen.value = Any()
            }
        } ?: run {
            // With no answer yet, re-posting the current index notifies observers again with the
            // same page. If no index was ever posted, it starts them at 0.
            if (pagerIndex.value != null) {
                pagerIndex.value = pagerIndex.value
            } else
                pagerIndex.value = 0
        }

    }

    // Finds the first question that depends on the answered question and whose options cover the answer
    private fun nextQuestionIndexForAnwser(answer: IHRQuestionAnswer, currentQuestion: IHRQuestion): Int? {
        // Example: answering question id 5 with options [2] matches a question at index 3 whose
        // dependantQuestionId is 5 and whose dependantOptionIDs is [1, 2], so the result is 3. A
        // null dependantOptionIDs accepts any answer, and an empty optionIds list matches every
        // question that depends on 5.
        data.let {
            it.questions.firstOrNull {  q ->
                var dependantOptionIDs = q.dependantOptionIDs
                return@firstOrNull currentQuestion.id == q.dependantQuestionId &&
                        ( dependantOptionIDs == null || dependantOptionIDs.containsAll(answer.optionIds))
            }?.let {
                // This returns from the whole function, not just the lambda, so the null below is
                // reached only when nothing matched.
                return data.questions.indexOf(it)
            }
        }
        return null
    }

    class Factory(private val application: Application,
                  private val startCoachChat: Boolean) : ViewModelProvider.AndroidViewModelFactory(application) {

        /**
         * It always builds this view model, whatever class is asked for, and passes startCoachChat
         * as the second constructor argument. The unchecked cast holds only when the requested
         * class is IHRQuestionnaireViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return IHRQuestionnaireViewModel(application, startCoachChat) as T
        }
    }

}
