/*
 * Defines the two sides of the custom exercise screen. View holds only widget commands. Presenter
 * holds the user and lifecycle events the screen reports, plus the presenter state the screen
 * sets.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.content.Context
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

/**
 * The custom exercise screen: its form (create, edit) and its preview with the exercise menu.
 */
interface CustomExerciseContract {

    /**
     * Every method is a one-way command with no return value, so a view can be swapped without the
     * presenter reading anything back.
     */
    interface View {
        fun setExerciseName(name: String)
        fun setDescription(description: String)
        fun setParametersVisible(visible: Boolean)
        fun setCreateButtonVisible(visible: Boolean)
        fun setCreateButtonEnabled(enabled: Boolean)
        fun setExerciseNameEditable(editable: Boolean)
        fun setDescriptionEnabled(enabled: Boolean)
        fun setExerciseImagePickerEnabled(enabled: Boolean)
        fun setMenuVisible(visible: Boolean)
        fun setLogButtonVisible(visible: Boolean)
        fun setSmallExerciseImageVisible(visible: Boolean)
        fun setBigExerciseImageVisible(visible: Boolean)
        fun setSaveButtonVisible(visible: Boolean)
        fun setSaveButtonEnabled(enabled: Boolean)
        fun setAddButtonVisible(visible: Boolean)
        fun setDescriptionVisible(visible: Boolean)
        fun setSmallExerciseImage(url: String)
        fun setBigExerciseImage(url: String)
        fun setParamSelected(param: String)
        fun enableMenu()
        fun finish()
        fun showCustomWorkouts()
        fun displayFavoriteStatus(favourite: Boolean)
        fun displayExerciseHistory(id: Long)
        fun showMenuItems(items: ArrayList<MenuOptionListItem>)

        /**
         * A dynamic proxy answers every interface call with null, which for these Unit methods
         * means doing nothing. The presenter can call it without null checks.
         */
        companion object {
            /** A view that ignores everything: the presenter's view once the real one is gone. */
            val NULL: View = java.lang.reflect.Proxy.newProxyInstance(
                View::class.java.classLoader, arrayOf(View::class.java)
            ) { _, _, _ -> null } as View
        }
    }

    interface Presenter {
        /**
         * Whether the exercise is being picked for a workout; the activity sets it from its intent
         * before onViewReady.
         */
        var addExerciseToWorkout: Boolean
        fun onViewReady()
        fun onNewExerciseRequested()
        fun onEditFormRequested(exerciseRemoteId: String)
        fun onPreviewRequested(exerciseRemoteId: String)
        /**
         * Shows a preview from an exercise already in hand, beside the overload that takes its
         * remote id.
         */
        fun onPreviewRequested(exercise: CustomExercise)
        fun onNameEntered(name: String)
        fun onParamSelected(paramName: String?)
        fun onDescriptionEntered(description: String)
        fun onImageChanged(url: String)
        fun onCreateExercise()
        fun onLogExercise()
        fun onEditExercise()
        fun onRefreshRequested()
        /**
         * The activity calls this from its onDestroy.
         */
        fun detachView()
        fun onAddToWorkoutClick()
        fun onChangeFavouritesStatus()
        fun onExerciseHistoryClick()
        fun onExerciseGraphClick()
        fun onDeleteExercise()
        /**
         * The activity passes itself as the Context.
         */
        fun onNavigateToEdit(context: Context)
        fun onMenuRequested()
        /**
         * Receives the workout chosen from showCustomWorkouts.
         */
        fun addExerciseToWorkout(workout: WorkoutDetailsDataModel)
    }
}
