/*
 * Drives CustomExerciseActivity through creating, editing, previewing, favouriting, deleting,
 * adding to a workout and logging a custom exercise. Each test runs against its own StubServer and
 * a signed-in user. Each action is checked twice: synchronously in the local database through the
 * DAO, and asynchronously in the server's "custom_exercises" or "custom_workouts" store. `open`
 * chooses the screen's mode from its extras. `open(null)` creates, `edit = true` edits, and a
 * remote id alone previews.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.Shadows.shadowOf
import stubserver.AccountRoutes
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class CustomExerciseActivityTest {
    private lateinit var server: StubServer
    /**
     * Reads and writes the same local table the activity uses, so tests can seed rows and check
     * results without going through the screen.
     */
    private val dao = CustomDBExerciseDAO.Default()

    @Before
    fun setUp() {
        server = StubServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        // Points the app at this test's server before any activity is built.
        SecretSettingsPreferences.getInstance(app).serverUri = Uri.parse(server.url())
        val user = AccountRoutes.createUser(server, "lifter@example.com")
        SessionController.setDefaultSession(Session(user[0], user[1]))
    }

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    /**
     * Returns the first stored map of exercises, or an empty map before anything has been
     * uploaded; with one user per test that is this user's map.
     */
    private fun serverExercises(): Map<String, Any> =
        server.store<Map<String, Any>>("custom_exercises").values.firstOrNull() ?: emptyMap()

    /**
     * Unlike `EduLibTestSetup.waitFor`, this only sleeps and never advances the main looper, so it
     * suits conditions met by work on other threads, such as uploads reaching the server.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * A null remote id still goes into the extras; the tests use it to open the screen for a new
     * exercise.
     */
    private fun open(remoteId: String?, edit: Boolean = false, addToWorkout: Boolean = false) =
        Robolectric.buildActivity(CustomExerciseActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CustomExerciseActivity::class.java)
            .putExtra(CustomExerciseActivity.EXTRA_REMOTE_ID, remoteId)
            .putExtra(CustomExerciseActivity.EXTRA_EDIT, edit)
            .putExtra(CustomExerciseActivity.EXTRA_ADD_TO_WORKOUT, addToWorkout)).setup().get()

    /**
     * Inserts a row only into the local database, with remote id "r-" plus the name, so nothing is
     * on the server for it.
     */
    private fun stored(name: String) = CustomDBExercise(remoteId = "r-$name", name = name, params = "repetition").also { dao.insertAll(listOf(it)) }

    /**
     * Finds the menu item by its displayed title rather than by position, so changes in menu order
     * do not break the tests; a missing title gives index -1.
     */
    private fun chooseMenuItem(activity: CustomExerciseActivity, title: Int) {
        activity.findViewById<Button>(R.id.customExerciseMenu).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val titles = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        shadowOf(dialog).clickOnItem(titles.indexOf(activity.getString(title)))
    }

    @Test
    fun aNewExerciseNeedsANameAndAParameterAndIsStoredAndUploaded() {
        val activity = open(null)
        val create = activity.findViewById<Button>(R.id.customExerciseCreate)
        activity.findViewById<EditText>(R.id.customExerciseName).setText("Backpack curl")
        // A name alone is not enough; the create button stays disabled until a parameter type is
        // chosen.
        assertFalse(create.isEnabled)

        activity.findViewById<RadioButton>(R.id.customExerciseParamWeightReps).performClick()
        assertTrue(create.isEnabled)
        create.performClick()

        val row = dao.selectAll().single()
        assertEquals("Backpack curl", row.name)
        // The weight-and-reps radio button is stored as the parameter string "weight_repetition".
        assertEquals("weight_repetition", row.params)
        assertTrue(activity.isFinishing)
        // The local row is written before the activity finishes, but the upload finishes later, so
        // only the server check waits.
        waitFor { serverExercises().containsKey(row.remoteId) }
    }

    @Test
    fun anEditIsSavedOnlyAfterAChangeAndReplacesTheServersCopy() {
        val activity = open(null)
        activity.findViewById<EditText>(R.id.customExerciseName).setText("Plank")
        activity.findViewById<RadioButton>(R.id.customExerciseParamTime).performClick()
        activity.findViewById<Button>(R.id.customExerciseCreate).performClick()
        val remoteId = dao.selectAll().single().remoteId
        waitFor { serverExercises().containsKey(remoteId) }

        val edit = open(remoteId, edit = true)
        val save = edit.findViewById<Button>(R.id.customExerciseSave)
        // Save starts disabled when the screen opens on an unchanged exercise and turns on with
        // the first change.
        assertFalse(save.isEnabled)
        edit.findViewById<EditText>(R.id.customExerciseName).setText("Side plank")
        assertTrue(save.isEnabled)
        save.performClick()

        assertEquals("Side plank", dao.selectByRemoteId(remoteId)!!.name)
        // The server entry is compared as text, since only the new name must appear in the
        // replaced copy.
        waitFor { serverExercises()[remoteId].toString().contains("Side plank") }
    }

    @Test
    fun thePreviewMenuTogglesTheFavouriteAndDeletesOnTheServerToo() {
        val activity = open(null)
        activity.findViewById<EditText>(R.id.customExerciseName).setText("Dips")
        activity.findViewById<RadioButton>(R.id.customExerciseParamReps).performClick()
        activity.findViewById<Button>(R.id.customExerciseCreate).performClick()
        val remoteId = dao.selectAll().single().remoteId
        waitFor { serverExercises().containsKey(remoteId) }

        val preview = open(remoteId)
        // In preview mode the name field is not editable.
        assertFalse(preview.findViewById<EditText>(R.id.customExerciseName).isEnabled)
        chooseMenuItem(preview, R.string.add_to_favorite_item_title)
        assertTrue(dao.selectByRemoteId(remoteId)!!.favourite)

        chooseMenuItem(preview, R.string.delete_exercise)
        // The local row is gone at once, while removal from the server is waited for below.
        assertNull(dao.selectByRemoteId(remoteId))
        waitFor { !serverExercises().containsKey(remoteId) }
    }

    @Test
    fun addingToAWorkoutAppendsTheExerciseAtTheNextIndex() {
        val remoteId = stored("Lunge").remoteId
        val workout = WorkoutDetailsDataModel().apply {
            name = "Legs"
            workoutExercises = mutableListOf(WorkoutExercisesDataModel().apply { exerciseId = "squat"; sortOrder = "0" })
        }
        CustomWorkoutsRepositoryImpl().createWorkout(workout)

        val preview = open(remoteId)
        chooseMenuItem(preview, R.string.add_to_workout_item_title)
        // Picks the first workout in the chooser; only the "Legs" workout exists here.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)

        val exercises = CustomWorkoutsRepositoryImpl().workouts().single().workout.workoutExercises!!
        assertEquals(listOf("squat", remoteId), exercises.map { it.exerciseId })
        // The existing exercise has sort order "0", so the appended one gets "1", the next index,
        // both kept as strings.
        assertEquals(listOf("0", "1"), exercises.map { it.sortOrder })
        // Waits until the changed workout, keyed by its UUID, reaches the server's
        // "custom_workouts" store.
        waitFor { server.store<Map<String, Any>>("custom_workouts").values.firstOrNull()?.containsKey(workout.workoutUUID) == true }
    }

    @Test
    fun loggingAPreviewedExerciseHandsItToTheWorkoutLogger() {
        val remoteId = stored("Burpee").remoteId
        // The test observer subscribes before the activity opens so that the emission from the log
        // button is captured.
        val logged = WorkoutLoggerObserver.customExerciseLoggedSubject.test()

        val preview = open(remoteId)
        preview.findViewById<Button>(R.id.customExerciseLog).performClick()

        assertEquals(listOf(remoteId), logged.values().map { it.remoteId() })
        assertTrue(preview.isFinishing)
    }
}
