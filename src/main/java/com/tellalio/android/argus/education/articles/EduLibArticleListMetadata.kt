/*
 * Carries one course's header and article ids to the article list screen as a Parcelable. The
 * private constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together.
 */
package com.tellalio.android.argus.education.articles

import android.os.Parcel
import android.os.Parcelable

/** What the article list of one course shows: its header and the ids of its articles, in order. */
class EduLibArticleListMetadata(
    val title: String,
    val titleColor: Int,
    val image: String,
    val description: String,
    val articleIds: ArrayList<String>,
) : Parcelable {

    /**
     * Null strings read back as empty strings and a missing list as an empty one, so every field
     * is non-null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readInt(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.createStringArrayList() ?: arrayListOf(),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(titleColor)
        dest.writeString(image)
        dest.writeString(description)
        dest.writeStringList(articleIds)
    }

    override fun describeContents() = 0

    /**
     * Named CREATOR because Android looks up a static field of that name to rebuild the object
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<EduLibArticleListMetadata> {
        override fun createFromParcel(parcel: Parcel) = EduLibArticleListMetadata(parcel)

        override fun newArray(size: Int) = arrayOfNulls<EduLibArticleListMetadata>(size)
    }
}
