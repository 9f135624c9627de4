/*
 * Binds a workout day with two circuits to WorkoutDetailSectionAdapter in a RecyclerView that is
 * measured and laid out by hand. It then reads the texts of each row. Exercise names come from the
 * exercises list that initJsonExercises loads from the app's assets. Each circuit shows as a sets
 * row, an exercise row and a rest row.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.utils.picasso.PicassoHttps
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson.Circuit
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson.CircuitExercise
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkoutDetailSectionAdapterTest {

    @Test
    fun eachCircuitShowsItsSetsItsExercisesFromTheBundledListAndItsRest() {
        val app = RuntimeEnvironment.getApplication()
        // The adapter's rows load exercise images through Picasso, which must be set up before
        // binding.
        PicassoHttps.init(app)
        val exercises = ExercisesDataSourceImpl(app.assets).apply { initJsonExercises() }
        val day = WorkoutDayJson(circuits = listOf(
            Circuit(sets = 3, rest = "95", exercises = listOf(CircuitExercise("1746", reps = 12))),
            Circuit(sets = 2, rest = "30", exercises = listOf(CircuitExercise("1746", duration = 40)))))

        // Not attached to a window, so no image is fetched.
        val list = RecyclerView(app).apply {
            layoutManager = LinearLayoutManager(app)
            adapter = WorkoutDetailSectionAdapter(day, app, exercises)
            // Measuring and laying out give the list a size, so it creates and binds its rows
            // without a window.
            measure(0, 0)
            layout(0, 0, 1000, 3000)
        }
        // For each row, the texts of whichever of the four views it has are joined with |. An
        // exercise row thus reads name|reps.
        val texts = (0 until list.childCount).map { row ->
            listOf(R.id.setCount, R.id.exerciseName, R.id.reps, R.id.restTime)
                .mapNotNull { list.getChildAt(row).findViewById<TextView>(it)?.text?.toString() }.joinToString("|")
        }

        // Rest seconds show as minutes and seconds: 95 gives 1:35 and 30 gives 0:30. A reps
        // exercise shows 12 REPS, and a timed one shows 40 SEC.
        assertEquals(listOf("3 sets", "BACKPACK BICEPS CURL (OVERHAND_LEFT)|12 REPS", "Rest 1:35",
            "2 sets", "BACKPACK BICEPS CURL (OVERHAND_LEFT)|40 SEC", "Rest 0:30"), texts)
    }
}
