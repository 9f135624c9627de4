/*
 * Holds the views of one logged-series row in a RecyclerView, looked up once by id when the holder
 * is built: set and previous labels, weight, reps, rest and time inputs, a notes icon, a checkable
 * log toggle and the delete controls. asDeletable then turns the same holder into a
 * swipe-to-delete item by exposing a subset of these views.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries
import com.tellalio.android.argus.exercises.R
import hell.views.CheckableImageView
import java.util.concurrent.atomic.AtomicReference

class LoggedSeriesViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val set: TextView = view.findViewById(R.id.loggedExerciseSet)
    val prev: TextView = view.findViewById(R.id.loggedExercisePrev)
    val weight: EditText = view.findViewById(R.id.loggedExerciseWeight)
    val reps: EditText = view.findViewById(R.id.loggedExerciseReps)
    val rest: EditText = view.findViewById(R.id.loggedExerciseRest)
    val time: EditText = view.findViewById(R.id.loggedExerciseTime)
    val notes: ImageView = view.findViewById(R.id.loggedExerciseNotes)
    val log: CheckableImageView = view.findViewById(R.id.loggedExerciseLog)
    val separator: TextView = view.findViewById(R.id.loggedExerciseX)
    val deleteButton: View = view.findViewById(R.id.loggedExerciseDeleteIcon)
    val confirmDeleteButton: View = view.findViewById(R.id.loggedExerciseRowConfirmDelete)
    val root: ViewGroup = view.findViewById(R.id.loggedExerciseSetRoot)
    val confirmMask: View = view.findViewById(R.id.loggedExerciseSetConfirmMask)

    /**
     * Wraps this holder in an anonymous DeletableItem whose hooks just return fields captured
     * here. The row root is the swipe view, the delete and confirm-delete views are the two
     * buttons, the confirm mask is the mask, and margin comes back unchanged as the swipe margin.
     */
    fun asDeletable(
        margin: Float,
        reference: AtomicReference<ClosableView>
    ): DeletableItem<LoggedSeriesViewHolder, WorkoutLoggerLoggedSeries> {
        // The reference goes straight to the base constructor, so all rows built with the same
        // AtomicReference share one ClosableView slot.
        return object : DeletableItem<LoggedSeriesViewHolder, WorkoutLoggerLoggedSeries>(reference) {
            override fun swipeMargin(): Float {
                return margin
            }

            override fun confirmDeleteMaskView(): View? {
                return confirmMask
            }

            override fun confirmDeleteView(): View? {
                return confirmDeleteButton
            }

            override fun swipeView(): View? {
                return root
            }

            override fun deleteView(): View? {
                return deleteButton
            }
        }
    }
}
