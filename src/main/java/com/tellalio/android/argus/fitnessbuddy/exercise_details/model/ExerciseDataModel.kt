/*
 * Holds one exercise that Jackson reads from JSON and that Android passes between components as a
 * Parcelable. Jackson fills the public properties through the no-argument constructor. The private
 * Parcel constructor and writeToParcel move the same eight fields in one fixed order, so the two
 * must change together.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess

/**
 * One exercise of the bundled exercise list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ExerciseDataModel() : Parcelable, ExerciseAccess {

    @JsonProperty("id")
    var id: String = ""

    @JsonProperty("name")
    override var name: String = ""

    /** The name shown to the user; the list's name when the data has none. */
    @JsonProperty("displayName")
    var displayName: String? = null
        get() = field ?: name

    @JsonProperty("primaryCategory")
    var primaryCategory: String? = null

    @JsonProperty("primaryMuscle")
    var primaryMuscle: String? = null

    @JsonProperty("difficulty")
    var difficulty: String? = null

    @JsonProperty("description")
    var description: List<String> = emptyList()

    @JsonProperty("params")
    var params: List<String> = emptyList()

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A null string for id or name
     * becomes "", and a null list becomes an empty list.
     */
    private constructor(source: Parcel) : this() {
        id = source.readString() ?: ""
        name = source.readString() ?: ""
        displayName = source.readString()
        primaryCategory = source.readString()
        primaryMuscle = source.readString()
        difficulty = source.readString()
        description = source.createStringArrayList() ?: emptyList()
        params = source.createStringArrayList() ?: emptyList()
    }

    override fun writeToParcel(destination: Parcel, flags: Int) {
        destination.writeString(id)
        destination.writeString(name)
        // This goes through the getter, so a null display name is written as name. With name
        // "Squat" and no display name, the copy made from the parcel holds "Squat" in its own
        // field.
        destination.writeString(displayName)
        destination.writeString(primaryCategory)
        destination.writeString(primaryMuscle)
        destination.writeString(difficulty)
        destination.writeStringList(description)
        destination.writeStringList(params)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExerciseDataModel> = object : Parcelable.Creator<ExerciseDataModel> {
            override fun createFromParcel(source: Parcel) = ExerciseDataModel(source)
            override fun newArray(size: Int): Array<ExerciseDataModel?> = arrayOfNulls(size)
        }
    }
}
