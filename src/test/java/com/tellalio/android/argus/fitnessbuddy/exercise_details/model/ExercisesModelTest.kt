/*
 * Parses the shared JSON sample into an ExercisesModel, writes it to a Parcel and reads it back
 * through CREATOR, checking that one exercise's id, name and parameter list survive the round
 * trip.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details.model

import android.os.Parcel
import com.fasterxml.jackson.databind.ObjectMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.JsonTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExercisesModelTest {

    @Test
    fun theSampleListParsesAndSurvivesAParcel() {
        val model = ObjectMapper().readValue(JsonTest.TEST, ExercisesModel::class.java)
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        // The read has to start from the beginning of what was just written, so the position is
        // rewound.
        parcel.setDataPosition(0)

        // `single()` also fails the test unless exactly one exercise comes back.
        val copy = ExercisesModel.CREATOR.createFromParcel(parcel).exercises!!.single()

        assertEquals("1746", copy.id)
        assertEquals("Backpack Biceps Curl (Overhand_Left)", copy.name)
        assertEquals(listOf("weight", "repetition"), copy.params)
    }
}
