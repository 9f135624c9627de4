/*
 * Runs the screen that creates, edits or previews one custom exercise, keeping a single
 * CustomExercise that the view's input callbacks change in place. A setup call picks the mode and
 * decides which controls the view shows: onNewExerciseRequested, onEditFormRequested or one of the
 * onPreviewRequested overloads. Edit and preview load the row from the DAO and unmap it into that
 * exercise. Each input callback sets hasChanges and re-runs validate, which enables the create or
 * save button depending on the mode. Create, edit, delete and favourite toggles write through the
 * DAO first, and create, edit and delete then start background tasks keyed by the exercise's
 * remote id.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.content.Context

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.customworkouts.tasks.UploadCustomWorkoutTask
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.DeleteCustomExerciseTask
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.UploadCustomExerciseTask
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

/**
 * The view is a var so that detachView can swap in CustomExerciseContract.View.NULL, and the DAO
 * defaults to CustomDBExerciseDAO.Default().
 */
class CustomExercisePresenter(
    var view: CustomExerciseContract.View,
    val dao: CustomDBExerciseDAO = CustomDBExerciseDAO.Default()) : CustomExerciseContract.Presenter {

    /**
     * The mode decides which button setActionButtonEnabled drives, and MODE_PREVIEW drives
     * neither.
     */
    private var mode: Int = MODE_CREATE
    /**
     * Only edit mode reads this flag, so saving stays disabled until the user changes something.
     */
    private var hasChanges = false
    /**
     * Starts blank for create mode, and onEditFormRequested and onPreviewRequested replace it with
     * the loaded exercise.
     */
    private var exercise : CustomExercise = CustomExercise()

    private val mapper = CustomExercisesMapper.Default()
    private val loggedMapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    /**
     * Set from outside, this decides whether preview shows the log button or the add button.
     */
    override var addExerciseToWorkout: Boolean = false

    override fun onViewReady() {
        // This stamps the current object only, so a later onEditFormRequested or
        // onPreviewRequested discards it along with the object.
        exercise.timestamp = System.currentTimeMillis()
    }

    override fun onNewExerciseRequested() {
        mode = MODE_CREATE
        view.setExerciseName("")
        view.setDescription("")
        view.setParametersVisible(true)
        view.setCreateButtonVisible(true)
        // A new form has an empty name and no params, so creating stays disabled until validate
        // passes.
        view.setCreateButtonEnabled(false)
        view.setExerciseNameEditable(true)
        view.setDescriptionEnabled(true)
        view.setExerciseImagePickerEnabled(true)
        view.setMenuVisible(false)
        view.setLogButtonVisible(false)
        view.setSmallExerciseImageVisible(true)
        view.setBigExerciseImageVisible(false)
        view.setSaveButtonVisible(false)
    }

    override fun onEditFormRequested(exerciseRemoteId: String) {
        mode = MODE_EDIT
        val dbExercise = getExercise(exerciseRemoteId)

        this.exercise = mapper.unmap(dbExercise)

        view.setExerciseName(exercise.name)
        view.setDescription(exercise.description ?: "")
        view.setParametersVisible(true)
        view.setCreateButtonVisible(false)
        view.setSaveButtonVisible(true)
        view.setExerciseNameEditable(true)
        view.setDescriptionEnabled(true)
        view.setExerciseImagePickerEnabled(true)
        view.setMenuVisible(false)
        view.setLogButtonVisible(false)
        view.setSmallExerciseImageVisible(true)
        exercise.imgUrl?.let(view::setSmallExerciseImage)
        exercise.params?.let(view::setParamSelected)
        view.setBigExerciseImageVisible(false)
        // This is cleared after the fields are filled and just before validate, so a freshly
        // loaded form keeps save disabled even when it is valid.
        hasChanges = false
        validate()
    }

    private fun getExercise(id: String): CustomDBExercise {
        // The remote id is tried first, then the string is read as a local numeric id. A
        // non-numeric string that misses the remote lookup throws NumberFormatException from
        // toLong, and a numeric miss throws the RuntimeException below.
        val dbExercise = dao.selectByRemoteId(id) ?: dao.selectById(id.toLong())
        if (dbExercise != null) {
            return dbExercise
        } else throw RuntimeException("Not found exercise with id: $id")
    }

    override fun onPreviewRequested(exerciseRemoteId: String) {
        mode = MODE_PREVIEW
        val dbExercise = getExercise(exerciseRemoteId)
        // The mode is set to preview before delegating, because the object overload leaves mode
        // untouched.
        onPreviewRequested(mapper.unmap(dbExercise))
    }

    /**
     * Each input callback follows the same pattern: mark the form dirty, store the value on the
     * shared exercise, then re-validate.
     */
    override fun onNameEntered(name: String) {
        hasChanges = true
        exercise.name = name
        validate()
    }

    override fun onParamSelected(paramName: String?) {
        hasChanges = true
        exercise.params = paramName
        validate()
    }

    override fun onDescriptionEntered(description: String) {
        hasChanges = true
        exercise.description = description
        validate()
    }

    override fun onImageChanged(url: String) {
        hasChanges = true
        exercise.imgUrl = url
        validate()
    }

    override fun onCreateExercise() {
        // The remote id is generated only here, and the same id keys the row and the upload task.
        exercise.setRemoteId(APIObjectUtils.generateNewRemoteId())
        view.setCreateButtonEnabled(false)
        dao.insertAll(listOf(mapExercise(exercise)))
        UploadCustomExerciseTask.start(exercise.remoteId())
        view.finish()
    }

    override fun onLogExercise() {
        WorkoutLoggerObserver.customExerciseLoggedSubject.onNext(exercise)
        view.finish()
    }

    override fun onEditExercise() {
        dao.update(mapExercise(exercise))
        // Edits reuse the existing remote id, so the upload targets the same exercise that
        // creation uploaded.
        UploadCustomExerciseTask.start(exercise.remoteId(), true)
        val context: Context = ApplicationContextProvider.getApplicationContext()
        // Other listeners are notified only after the DAO update has run.
        TellalioEventBus.exerciseUpdated(context)
        view.finish()
    }

    private fun mapExercise(exercise: CustomExercise): CustomDBExercise {
        return mapper.map(exercise)
    }

    /**
     * Preview is read-only: the editing controls are hidden or disabled and the menu is enabled.
     */
    override fun onPreviewRequested(exercise: CustomExercise) {
        this.exercise = exercise
        view.setExerciseName(exercise.name)
        view.setDescription(exercise.description ?: "")
        view.setParametersVisible(false)
        view.setCreateButtonVisible(false)
        view.setCreateButtonEnabled(false)
        view.setSaveButtonVisible(false)
        view.setExerciseNameEditable(false)
        view.setDescriptionEnabled(false)
        view.setExerciseImagePickerEnabled(false)
        view.enableMenu()
        view.setSmallExerciseImageVisible(false)
        view.setBigExerciseImageVisible(true)
        // For example, with addExerciseToWorkout true the add button shows and the log button
        // hides, and with false the reverse.
        view.setLogButtonVisible(!addExerciseToWorkout)
        view.setAddButtonVisible(addExerciseToWorkout)
        exercise.imgUrl?.let {
            view.setBigExerciseImage(it)
        }

        // The description area is hidden when the description is null or empty.
        view.setDescriptionVisible(!TextUtils.isEmpty(exercise.description))
        view.setMenuVisible(true)
    }

    override fun onRefreshRequested() {
        // This goes through the id-based overload, which sets MODE_PREVIEW and re-reads the row
        // from the DAO, so changes saved from the edit screen show up.
        onPreviewRequested(exercise.remoteId())
    }

    private fun validate() {
        // Both a name and params are required. For example, name "Squat" with params null gives
        // false, and so does an empty name with params set.
        val nameValid = exercise.name.isNotEmpty() && !exercise.params.isNullOrEmpty()
        setActionButtonEnabled(nameValid)
    }

    private fun setActionButtonEnabled(enabled: Boolean) {
        // In MODE_PREVIEW no branch matches, so no button changes.
        when (mode) {
            MODE_EDIT -> {
                // For example, a valid but unchanged form in edit mode gives true and false, so
                // save stays disabled.
                val shouldEnable = enabled and hasChanges
                view.setSaveButtonEnabled(shouldEnable)
            }
            MODE_CREATE -> view.setCreateButtonEnabled(enabled)
        }
    }

    override fun detachView() {
        // Later calls to view go to the NULL view instead of the detached one.
        this.view = CustomExerciseContract.View.NULL
    }

    override fun onAddToWorkoutClick() {
        view.showCustomWorkouts()
    }

    override fun onChangeFavouritesStatus() {
        // The flag is flipped, persisted and broadcast, and then the view shows the new state,
        // which onMenuRequested also uses for its favourite title.
        exercise.favourite = !exercise.favourite
        dao.update(mapper.map(exercise))
        val context: Context = ApplicationContextProvider.getApplicationContext()
        TellalioEventBus.exerciseUpdated(context)
        view.displayFavoriteStatus(exercise.favourite)
    }

    override fun onExerciseHistoryClick() {
        // This passes the local id, not the remote id the tasks use.
        view.displayExerciseHistory(exercise.id)
    }

    override fun onExerciseGraphClick() {
    }

    override fun onDeleteExercise() {
        // The local row is removed before the remote delete task starts.
        dao.delete(mapExercise(exercise))
        // The remote delete is keyed by remoteId, as the create and edit uploads are.
        DeleteCustomExerciseTask.start(exercise.remoteId())
        view.finish()
    }

    override fun onNavigateToEdit(context: Context) {
        CustomExerciseActivity.startForEdit(context, exercise.remoteId())
    }

    override fun onMenuRequested() {
        val context: Context = ApplicationContextProvider.getApplicationContext()
        // The second item's title switches between add and remove depending on the current
        // favourite flag.
        val addToFavoriteItemTitle = if (exercise.favourite) context.getString(R.string.remove_from_favorite_item_title) else context.getString(R.string.add_to_favorite_item_title);
        view.showMenuItems(arrayListOf(
            MenuOptionListItem(context.getString(R.string.add_to_workout_item_title), R.drawable.add_to_workout, 0),
            MenuOptionListItem(addToFavoriteItemTitle, R.drawable.add_to_favorite, 1),
            MenuOptionListItem(context.getString(R.string.exercise_history_item_title), R.drawable.exercise_history, 2),
            MenuOptionListItem(context.getString(R.string.edit_exercise), R.drawable.edit_exercise, 4),
            MenuOptionListItem(context.getString(R.string.delete_exercise), R.drawable.delete, 5)
        ))
    }

    /**
     * The exercise is mapped to a logged exercise and published as a one-item selection, then the
     * screen closes.
     */
    fun onAddExercise() {
        val loggedExercise = loggedMapper.mapToLogged(exercise)
        CustomWorkoutLoggerObserver.exercisesSelected(listOf(loggedExercise))
        view.finish()
    }

    override fun addExerciseToWorkout(workout: WorkoutDetailsDataModel) {
        // This local mapped copy shadows the field, and its remoteId fills both exerciseId and
        // exerciseRemoteId below.
        val exercise = mapper.map(exercise)
        var modelList: MutableList<WorkoutExercisesDataModel> = mutableListOf()
        // The existing entries are copied first, and a null list counts as empty.
        workout.workoutExercises?.forEach {
            modelList.add(it)
        }
        val model = WorkoutExercisesDataModel().apply {
            this.workoutUUID = workout.workoutUUID
                this.exerciseType = "custom_exercise"
                this.exerciseId = exercise.remoteId
                // The new entry's index: with three existing exercises this is "3"; with none it
                // is "0".
                this.sortOrder = modelList.size.toString()
                this.exerciseRemoteId = exercise.remoteId
                this.minCompatibleVersion = 1
                this.version = 1
                this.type = "workout_exercises"
                this.params = ArrayList()
        }
        modelList.add(model)

        workout.workoutExercises = modelList
        // The workout is always saved locally through the repository, but the upload starts only
        // when a default session exists.
        val localdbWorkoutDetails = CustomWorkoutsRepositoryImpl().editWorkout(workout)
        if (SessionController.getDefaultSession() != null) {
            UploadCustomWorkoutTask.start(localdbWorkoutDetails.localId, true)
        }
    }

    companion object {
        /**
         * The mode values are compared only in setActionButtonEnabled.
         */
        private const val MODE_CREATE = 0
        private const val MODE_EDIT = 1
        private const val MODE_PREVIEW = 2
    }
}
