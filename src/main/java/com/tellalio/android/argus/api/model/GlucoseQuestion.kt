package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One question of the glucose questionnaire; type is "text", "textview" (several lines), "picker"
 * (one option from a list), "single" or "multiple" (options in a grid). The answer is the text, or
 * the chosen option ids joined by commas; null while unanswered.
 */
class GlucoseQuestion(
    val id: String = "",
    val question: String = "",
    val type: String = "",
    val options: List<GlucoseQuestionOption> = emptyList(),
    val answer: String? = null
) : Parcelable {

    /** The same question with this answer, its chosen options selected. */
    fun withAnswer(answer: String?): GlucoseQuestion {
        val ids = if (hasOptions()) answer?.split(",").orEmpty() else emptyList()
        return GlucoseQuestion(id, question, type,
            options.map { GlucoseQuestionOption(it.id, it.text, it.id.toString() in ids) }, answer)
    }

    fun hasOptions() = type == "picker" || type == "single" || type == "multiple"

    /** The answer as the user reads it: the text, or the chosen options' texts. */
    fun answerText(): String =
        if (hasOptions()) options.filter { it.isSelected }.joinToString(", ") { it.text } else answer.orEmpty()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(question)
        dest.writeString(type)
        dest.writeTypedList(options)
        dest.writeString(answer)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GlucoseQuestion> {
            override fun createFromParcel(p: Parcel) = GlucoseQuestion(p.readString()!!, p.readString()!!,
                p.readString()!!, p.createTypedArrayList(GlucoseQuestionOption.CREATOR)!!, p.readString())

            override fun newArray(size: Int) = arrayOfNulls<GlucoseQuestion>(size)
        }
    }
}
