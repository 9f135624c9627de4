/*
 * Holds a list of exercise records that can be built from JSON or from an Android Parcel, and can
 * be written back to a Parcel. Jackson builds it through the JsonCreator constructor and skips
 * unknown keys. The Parcel constructor and writeToParcel handle only the exercises list, and
 * CREATOR connects the two for unparceling.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Collections

@JsonIgnoreProperties(ignoreUnknown = true)
class ExercisesModel : AbstractAPIObject {

    @JsonProperty("exercises")
    @get:JsonProperty("exercises")
    @JsonDeserialize(`as` = ArrayList::class, contentAs = ExerciseDataModel::class)
    var exercises: List<ExerciseDataModel>? = null

    constructor() {}

    /**
     * Parcel constructor
     */
    @SuppressWarnings("unchecked")
    // Using Collections.unmodifiableList with ParcelHelper#readParcelableList to make it unmodifiableList
    protected constructor(source: Parcel) {
        // The restored list is wrapped as unmodifiable, so callers of an unparceled instance
        // cannot add or remove items, unlike an instance built from JSON.
        exercises = Collections.unmodifiableList(ParcelHelper.readParcelableList(source, ExerciseDataModel::class.java!!.getClassLoader()))
    }

    @JsonCreator
    constructor(@JsonProperty("exercises") exercises: List<ExerciseDataModel>?) {
        this.exercises = exercises
    }

    override fun writeToParcel(destination: Parcel, flags: Int) {
        // Writes only exercises, so any new field must be written here and read in the same order
        // in the Parcel constructor.
        ParcelHelper.writeParcelableList(destination, exercises, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ExercisesModel> = object : Parcelable.Creator<ExercisesModel> {
            override fun createFromParcel(source: Parcel): ExercisesModel {
                return ExercisesModel(source)
            }

            override fun newArray(size: Int): Array<ExercisesModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
