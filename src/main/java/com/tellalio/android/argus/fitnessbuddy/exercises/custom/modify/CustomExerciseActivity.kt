/*
 * Runs the custom exercise screen as the passive View of a CustomExercisePresenter. onCreate binds
 * the widgets, hands the presenter the add-to-workout flag and calls onViewReady. It then picks
 * the mode from the intent extras and wires every input to a presenter call. The presenter answers
 * through the View setters, which only show, hide, enable or fill widgets. Picked images come back
 * through onActivityResult, and the presenter is detached in onDestroy.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.widget.doAfterTextChanged
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem

/**
 * The custom exercise screen: a form that creates a new exercise or edits one ([startForEdit]),
 * or a preview of one (its remote id without the edit flag) with Log (or Add, when it is picked for a workout) and
 * a menu: add to a workout, favourite, history, edit, delete.
 */
class CustomExerciseActivity : AppCompatActivity(), CustomExerciseContract.View {

    private lateinit var presenter: CustomExercisePresenter
    private lateinit var name: EditText
    private lateinit var description: EditText
    private lateinit var params: RadioGroup
    private lateinit var smallImage: ImageView
    private lateinit var bigImage: ImageView
    private lateinit var create: Button
    private lateinit var save: Button
    private lateinit var log: Button
    private lateinit var add: Button
    private lateinit var menu: View
    private lateinit var favourite: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_exercise)
        name = findViewById(R.id.customExerciseName)
        description = findViewById(R.id.customExerciseDescription)
        params = findViewById(R.id.customExerciseParams)
        smallImage = findViewById(R.id.customExerciseSmallImage)
        bigImage = findViewById(R.id.customExerciseBigImage)
        create = findViewById(R.id.customExerciseCreate)
        save = findViewById(R.id.customExerciseSave)
        log = findViewById(R.id.customExerciseLog)
        add = findViewById(R.id.customExerciseAdd)
        menu = findViewById(R.id.customExerciseMenu)
        favourite = findViewById(R.id.customExerciseFavourite)

        presenter = CustomExercisePresenter(this)
        // This is set before onViewReady and the mode call, so the presenter already knows whether
        // this screen picks an exercise for a workout.
        presenter.addExerciseToWorkout = intent.getBooleanExtra(EXTRA_ADD_TO_WORKOUT, false)
        presenter.onViewReady()
        val remoteId = intent.getStringExtra(EXTRA_REMOTE_ID)
        // No remote id opens an empty create form. A remote id with the edit flag opens the edit
        // form, and a remote id alone opens the preview.
        when {
            remoteId == null -> presenter.onNewExerciseRequested()
            intent.getBooleanExtra(EXTRA_EDIT, false) -> presenter.onEditFormRequested(remoteId)
            else -> presenter.onPreviewRequested(remoteId)
        }

        // Changes on a disabled field, such as text the presenter filled in for a preview, are not
        // passed on.
        name.doAfterTextChanged { if (name.isEnabled) presenter.onNameEntered(it.toString()) }
        description.doAfterTextChanged { if (description.isEnabled) presenter.onDescriptionEntered(it.toString()) }
        // Each radio button's tag holds its parameter name. When the checked id matches no view,
        // the presenter gets null.
        params.setOnCheckedChangeListener { group, id ->
            presenter.onParamSelected(group.findViewById<View>(id)?.tag as String?)
        }
        // Asks any app for an image, and the chosen one returns to onActivityResult under
        // PICK_IMAGE.
        smallImage.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
        create.setOnClickListener { presenter.onCreateExercise() }
        save.setOnClickListener { presenter.onEditExercise() }
        log.setOnClickListener { presenter.onLogExercise() }
        add.setOnClickListener { presenter.onAddExercise() }
        menu.setOnClickListener { presenter.onMenuRequested() }
    }

    override fun onRestart() {
        super.onRestart()
        // Back from the edit form: show what was saved.
        if (intent.getStringExtra(EXTRA_REMOTE_ID) != null && !intent.getBooleanExtra(EXTRA_EDIT, false)) {
            presenter.onRefreshRequested()
        }
    }

    /**
     * Acts only on this screen's request code, an OK result and a non-null URI, so a cancelled
     * pick changes nothing. The image is shown at once and its URI string is handed to the
     * presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            setSmallExerciseImage(uri.toString())
            presenter.onImageChanged(uri.toString())
        }
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy lets the presenter drop this view before the screen
        // goes away.
        presenter.detachView()
        super.onDestroy()
    }

    override fun setExerciseName(name: String) = this.name.setText(name)
    override fun setDescription(description: String) = this.description.setText(description)
    /**
     * Visibility setters go through show, which uses GONE so that a hidden widget takes no layout
     * space.
     */
    override fun setParametersVisible(visible: Boolean) = show(params, visible)
    override fun setCreateButtonVisible(visible: Boolean) = show(create, visible)
    override fun setCreateButtonEnabled(enabled: Boolean) { create.isEnabled = enabled }
    override fun setExerciseNameEditable(editable: Boolean) { name.isEnabled = editable }
    override fun setDescriptionEnabled(enabled: Boolean) { description.isEnabled = enabled }
    override fun setExerciseImagePickerEnabled(enabled: Boolean) { smallImage.isEnabled = enabled }
    override fun setMenuVisible(visible: Boolean) = show(menu, visible)
    override fun setLogButtonVisible(visible: Boolean) = show(log, visible)
    override fun setSmallExerciseImageVisible(visible: Boolean) = show(smallImage, visible)
    override fun setBigExerciseImageVisible(visible: Boolean) = show(bigImage, visible)
    override fun setSaveButtonVisible(visible: Boolean) = show(save, visible)
    override fun setSaveButtonEnabled(enabled: Boolean) { save.isEnabled = enabled }
    override fun setAddButtonVisible(visible: Boolean) = show(add, visible)
    override fun setDescriptionVisible(visible: Boolean) = show(description, visible)
    /**
     * Parses the string back into a URI, such as the content URI from the image picker.
     */
    override fun setSmallExerciseImage(url: String) = smallImage.setImageURI(Uri.parse(url))
    override fun setBigExerciseImage(url: String) = bigImage.setImageURI(Uri.parse(url))
    override fun enableMenu() { menu.isEnabled = true }

    override fun setParamSelected(param: String) {
        // Checks the child whose tag equals the parameter name, which also fires the change
        // listener once that is set. A name with no matching child leaves the selection as it is.
        params.children.firstOrNull { it.tag == param }?.let { (it as RadioButton).isChecked = true }
    }

    override fun showCustomWorkouts() {
        // Reads the custom workouts on the calling thread. The dialog index picks from the same
        // list, and a workout with no name shows as an empty row.
        val workouts = CustomWorkoutsRepositoryImpl().workouts().map { it.workout }
        AlertDialog.Builder(this)
            .setTitle(R.string.add_to_workout_item_title)
            .setItems(workouts.map { it.name ?: "" }.toTypedArray()) { _, which ->
                presenter.addExerciseToWorkout(workouts[which])
            }
            .show()
    }

    /**
     * The favourite marker is visible only while the exercise is a favourite.
     */
    override fun displayFavoriteStatus(favourite: Boolean) = show(this.favourite, favourite)

    override fun displayExerciseHistory(id: Long) {
        // Shows the empty-history message in a dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.exercise_history_item_title)
            .setMessage(R.string.exercise_history_empty)
            .show()
    }

    override fun showMenuItems(items: ArrayList<MenuOptionListItem>) {
        // Lists the titles in the given order and dispatches on each item's id: 0 adds to a
        // workout, 1 toggles favourite, 2 opens history, 4 edits and 5 deletes. Any other id does
        // nothing.
        AlertDialog.Builder(this)
            .setItems(items.map { it.title }.toTypedArray()) { _, which ->
                when (items[which].id) {
                    0 -> presenter.onAddToWorkoutClick()
                    1 -> presenter.onChangeFavouritesStatus()
                    2 -> presenter.onExerciseHistoryClick()
                    4 -> presenter.onNavigateToEdit(this)
                    5 -> presenter.onDeleteExercise()
                }
            }
            .show()
    }

    private fun show(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        internal const val EXTRA_REMOTE_ID = "exercise_remote_id"
        internal const val EXTRA_EDIT = "edit"
        internal const val EXTRA_ADD_TO_WORKOUT = "add_to_workout"
        /**
         * Request code that ties the image pick to its result.
         */
        private const val PICK_IMAGE = 3311

        /**
         * Opens the screen with the remote id and the edit flag, so onCreate shows the edit form.
         */
        @JvmStatic
        fun startForEdit(context: Context, remoteId: String) =
            context.startActivity(Intent(context, CustomExerciseActivity::class.java)
                .putExtra(EXTRA_REMOTE_ID, remoteId).putExtra(EXTRA_EDIT, true))

    }
}
