package com.tellalio.android.argus.client_questionnaire

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.utils.framework.DisposableFragment

/** A page of the glucose questionnaire: the question over the input that its type asks for. */
abstract class BaseQuestionnaireFragment : DisposableFragment() {

    val question: GlucoseQuestion
        get() = requireArguments().getParcelable(QUESTION)!!

    /** The answer on this page: the text, or the chosen option ids joined by commas; null while unanswered. */
    abstract fun getAnswer(): String?

    /** The input, showing the question's current answer. */
    protected abstract fun createInput(context: Context): View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (16 * resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                text = question.question
                textSize = 20f
            })
            addView(createInput(context))
        }
    }

    companion object {
        private const val QUESTION = "QUESTION"

        fun <T : BaseQuestionnaireFragment> T.withQuestion(question: GlucoseQuestion): T {
            arguments = Bundle().apply { putParcelable(QUESTION, question) }
            return this
        }
    }
}
