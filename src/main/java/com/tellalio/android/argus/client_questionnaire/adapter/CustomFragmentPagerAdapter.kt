package com.tellalio.android.argus.client_questionnaire.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.tellalio.android.argus.api.model.GlucoseQuestionnaireModel
import com.tellalio.android.argus.client_questionnaire.QuestionnaireGrid
import com.tellalio.android.argus.client_questionnaire.QuestionnairePicker
import com.tellalio.android.argus.client_questionnaire.QuestionnaireText
import com.tellalio.android.argus.client_questionnaire.QuestionnaireTextArea

/**
 * The pager adapter of the questionnaire screens, one page per question, chosen by the question's
 * type; the IHR questionnaire's CustomFragmentIHRPagerAdapter is one with pages of its own.
 */
open class CustomFragmentPagerAdapter(
    fragmentManager: FragmentManager,
    private val questionnaire: GlucoseQuestionnaireModel? = null
) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        val question = questionnaire!!.data[position]
        return when (question.type) {
            "text" -> QuestionnaireText.newInstance(question)
            "textview" -> QuestionnaireTextArea.newInstance(question)
            "picker" -> QuestionnairePicker.newInstance(question)
            else -> QuestionnaireGrid.newInstance(question)
        }
    }

    override fun getCount() = questionnaire?.data?.size ?: 0
}
