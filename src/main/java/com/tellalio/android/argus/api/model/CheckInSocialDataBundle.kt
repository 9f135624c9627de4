/*
 * Parcelable holder for the note typed on the completion screen. It travels between screens and is
 * later copied onto a MutableCheckIn.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What the user added to a finished check-in on the completion screen: a note.
 */
class CheckInSocialDataBundle(val note: String?) : Parcelable {

    fun addCheckInSocialData(checkIn: MutableCheckIn) {
        // A null or empty note leaves the check-in untouched, so blank text never replaces a note
        // already there.
        if (!note.isNullOrEmpty()) checkIn.put("note", note)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(note)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CheckInSocialDataBundle> {
            override fun createFromParcel(source: Parcel) = CheckInSocialDataBundle(source.readString())
            override fun newArray(size: Int) = arrayOfNulls<CheckInSocialDataBundle>(size)
        }
    }
}
