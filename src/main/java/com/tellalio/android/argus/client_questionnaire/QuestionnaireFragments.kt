/*
 * Supplies the four kinds of questionnaire page: a text field, a multi-line text area, a spinner,
 * and a grid of radio buttons or check boxes. Each page builds its input from the question in its
 * arguments, pre-filled from the question's answer or selected options. getAnswer reads the input
 * back as text or option ids and returns null when nothing is given, so the view model can ask for
 * a value.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.client_questionnaire.BaseQuestionnaireFragment.Companion.withQuestion

/** A one-line text answer. */
open class QuestionnaireText : BaseQuestionnaireFragment() {

    private lateinit var input: EditText

    /**
     * The text area overrides this; any count above one switches the field to multi-line input
     * with that many minimum lines.
     */
    protected open fun lines() = 1

    override fun createInput(context: Context): View {
        input = EditText(context).apply {
            id = R.id.questionnaireInput
            if (lines() > 1) {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                minLines = lines()
            } else {
                setSingleLine()
            }
            setText(question.answer)
        }
        return input
    }

    /**
     * Whitespace-only input counts as unanswered.
     */
    override fun getAnswer() = input.text.toString().trim().ifEmpty { null }

    companion object {
        fun newInstance(question: GlucoseQuestion) = QuestionnaireText().withQuestion(question)
    }
}

/** A text answer of several lines. */
class QuestionnaireTextArea : QuestionnaireText() {

    override fun lines() = 4

    companion object {
        fun newInstance(question: GlucoseQuestion) = QuestionnaireTextArea().withQuestion(question)
    }
}

/** One option picked from a list whose first entry means unanswered. */
class QuestionnairePicker : BaseQuestionnaireFragment() {

    private lateinit var spinner: Spinner

    override fun createInput(context: Context): View {
        val options = question.options
        spinner = Spinner(context).apply {
            id = R.id.questionnaireInput
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                listOf("—") + options.map { it.text })
            // Position 0 is the "—" entry, so option indexes are shifted by one; with no selected
            // option, indexOfFirst gives -1 and the spinner starts on "—".
            setSelection(options.indexOfFirst { it.isSelected } + 1)
        }
        return spinner
    }

    override fun getAnswer(): String? {
        val position = spinner.selectedItemPosition
        // For example, position 2 maps to options[1], whose id is the answer.
        return if (position > 0) question.options[position - 1].id.toString() else null
    }

    companion object {
        fun newInstance(question: GlucoseQuestion) = QuestionnairePicker().withQuestion(question)
    }
}

/** The options as radio buttons (type "single") or check boxes (type "multiple"). */
class QuestionnaireGrid : BaseQuestionnaireFragment() {

    private val buttons = ArrayList<CompoundButton>()

    override fun createInput(context: Context): View {
        val single = question.type == "single"
        val group = if (single) RadioGroup(context) else LinearLayout(context)
        group.orientation = LinearLayout.VERTICAL
        // Refilled on each call, so a rebuilt view leaves no stale buttons for getAnswer to index.
        buttons.clear()
        question.options.forEachIndexed { index, option ->
            val button = if (single) RadioButton(context) else CheckBox(context)
            // fixed ids, so that the page keeps its choices when the pager rebuilds it
            button.id = index + 1
            button.text = option.text
            button.isChecked = option.isSelected
            buttons.add(button)
            group.addView(button)
        }
        return group
    }

    /**
     * Buttons are in option order, so the same index pairs each button with its option. With
     * option ids 4 and 9 checked, for example, the answer is "4,9"; none checked gives null.
     */
    override fun getAnswer() = question.options.filterIndexed { index, _ -> buttons[index].isChecked }
        .joinToString(",") { it.id.toString() }.ifEmpty { null }

    companion object {
        fun newInstance(question: GlucoseQuestion) = QuestionnaireGrid().withQuestion(question)
    }
}
