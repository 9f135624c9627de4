/*
 * Tests LoggedSeriesAdapter by rendering its rows in a RecyclerView inside a plain activity and
 * acting on the row views. `list` pairs each series under test with the same previous series of 10
 * reps at 20 weight. It records the log and delete callbacks in `logged` and `deleted`. The tests
 * then check the displayed text, that edits are written back into the LoggedSeries objects, the
 * log toggle, the two-step delete, the IME action on the last field, and the one-decimal limit on
 * weight.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import hell.views.CheckableImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class LoggedSeriesAdapterTest {
    /**
     * Each log callback is recorded with its series and the logged flag, in call order.
     */
    private val logged = mutableListOf<Pair<LoggedSeries, Boolean>>()
    private val deleted = mutableListOf<LoggedSeries>()

    /**
     * Builds a list for the given exercise type. The previous series shown beside every row is 10
     * reps at 20.0, which renders as "10 x 20".
     */
    private fun list(exerciseType: Int, vararg series: LoggedSeries): RecyclerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val rows = series.map { WorkoutLoggerLoggedSeries(it, LoggedSeries(reps = 10, weight = 20.0)) }.toMutableList()
        val adapter = LoggedSeriesAdapter(rows, exerciseType, true, activity.supportFragmentManager,
            AtomicReference(), LoggedExerciseAdapter.Config(),
            onLog = object : OnLoggedSeriesLogged {
                override fun onLogged(series: LoggedSeries, logged: Boolean) { this@LoggedSeriesAdapterTest.logged += series to logged }
            },
            onItemDeleted = object : OnLoggedSeriesDeleted {
                override fun onDeleted(series: LoggedSeries) { deleted += series }
            })
        // Measuring and laying out at 1000 by 1000 makes the RecyclerView bind and attach its
        // rows; before layout `getChildAt` returns null.
        return RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
            activity.setContentView(this)
            measure(0, 0)
            layout(0, 0, 1000, 1000)
        }
    }

    /**
     * The child index equals the adapter position only while all rows fit in the laid-out area, as
     * they do with two rows.
     */
    private fun RecyclerView.row(i: Int) = getChildAt(i)

    @Test
    fun rowsShowTheSetAndLogAndEditItsValues() {
        val first = LoggedSeries(weight = 12.0, reps = 8)
        val list = list(0, first, LoggedSeries(weight = 7.5))

        // A whole-number weight of 12.0 is shown without its decimal part, while 7.5 keeps it.
        assertEquals("12", list.row(0).findViewById<EditText>(R.id.loggedExerciseWeight).text.toString())
        assertEquals("7.5", list.row(1).findViewById<EditText>(R.id.loggedExerciseWeight).text.toString())
        assertEquals("10 x 20", list.row(0).findViewById<TextView>(R.id.loggedExercisePrev).text.toString())

        // Typing into the reps field updates the LoggedSeries object itself, with no separate save
        // step.
        list.row(0).findViewById<EditText>(R.id.loggedExerciseReps).setText("9")
        assertEquals(9, first.reps)
        list.row(0).findViewById<CheckableImageView>(R.id.loggedExerciseLog).performClick()
        // The click reports the series as logged, and the series' own `isLog` flag is set as well.
        assertEquals(listOf(first to true), logged)
        assertTrue(first.isLog)
    }

    @Test
    fun aConfirmedDeleteRemovesTheRow() {
        val second = LoggedSeries(reps = 5)
        val list = list(1, LoggedSeries(reps = 4), second)

        // The delete icon only reveals a confirm control, and the row goes away on the second
        // click.
        list.row(1).findViewById<android.view.View>(R.id.loggedExerciseDeleteIcon).performClick()
        list.row(1).findViewById<android.view.View>(R.id.loggedExerciseRowConfirmDelete).performClick()

        assertEquals(listOf(second), deleted)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun theLastVisibleFieldGetsDone() {
        val row = list(1, LoggedSeries(reps = 4)).row(0)
        // With exercise type 1, the reps field is the one expected to carry IME_ACTION_DONE.
        assertEquals(EditorInfo.IME_ACTION_DONE, row.findViewById<EditText>(R.id.loggedExerciseReps).imeOptions)
    }

    @Test
    fun weightKeepsOneDecimalDigit() {
        val weight = list(0, LoggedSeries(weight = 7.5)).row(0).findViewById<EditText>(R.id.loggedExerciseWeight)
        // Appending "5" to "7.5" would give "7.55", which has two decimal digits, so the input is
        // rejected and the text stays "7.5".
        weight.append("5")
        assertEquals("7.5", weight.text.toString())
    }
}
