/*
 * Parcelable option shared by both questionnaires. It is written as id, text and a 1/0 selection
 * int, and read back in that same order.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

/** An option of a questionnaire question, with whether the user has selected it. */
class GlucoseQuestionOption(val id: Int = 0, val text: String = "", var isSelected: Boolean = false) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(text)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GlucoseQuestionOption> {
            // Arguments are read left to right to match the write order, and isSelected is true
            // only when the int is exactly 1.
            override fun createFromParcel(p: Parcel) = GlucoseQuestionOption(p.readInt(), p.readString()!!, p.readInt() == 1)
            override fun newArray(size: Int) = arrayOfNulls<GlucoseQuestionOption>(size)
        }
    }
}
