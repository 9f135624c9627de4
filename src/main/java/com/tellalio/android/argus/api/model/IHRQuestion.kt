/*
 * Parcelable question of the first-run questionnaire. Every constructor parameter has a default,
 * so Kotlin adds a no-argument constructor and Gson keeps the defaults for keys the JSON lacks.
 * writeToParcel writes the fields in declaration order, and CREATOR reads them back in that same
 * order.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One question of the first-run questionnaire; type "single" allows one option. A question with a
 * dependantQuestionId follows that question when the chosen options are among dependantOptionIDs
 * (any, when null).
 */
class IHRQuestion(
    val id: String = "",
    val title: String = "",
    val question: String = "",
    val type: String = "",
    val options: List<GlucoseQuestionOption> = emptyList(),
    val dependantQuestionId: String? = null,
    val dependantOptionIDs: List<Int>? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(question)
        dest.writeString(type)
        dest.writeTypedList(options)
        dest.writeString(dependantQuestionId)
        // writeList records either null or each Integer with its type tag, so readArrayList in
        // CREATOR gives back null or a list of Integers.
        dest.writeList(dependantOptionIDs)
    }

    override fun toString() = "IHRQuestion($id: $question)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IHRQuestion> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(p: Parcel) = IHRQuestion(
                p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!,
                p.createTypedArrayList(GlucoseQuestionOption.CREATOR)!!, p.readString(),
                p.readArrayList(IHRQuestion::class.java.classLoader) as List<Int>?
            )

            override fun newArray(size: Int) = arrayOfNulls<IHRQuestion>(size)
        }
    }
}
