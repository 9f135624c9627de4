/*
 * Covers both ends of the custom exercise storage. The first test selects a row from the local
 * table by id, updates it, and checks that a missing id fails with ExerciseNotFoundException. The
 * second seeds one exercise in a StubServer store for a signed-in user and checks that the data
 * source built on `CustomExercisesRepository.Default` returns it. The second test starts its own
 * server and clears the session and server in finally, so a failed assertion still leaves a clean
 * state.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import android.net.Uri
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseNotFoundException
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesRepository
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.AccountRoutes
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class CustomExercisesDataSourceImplTest {

    @Test
    fun anExerciseIsSelectedAndUpdatedByItsIdAndAMissingOneFails() {
        // The DAO and data source reach storage through this shared context, so it is set before
        // the row is inserted.
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication())
        val row = CustomDBExercise(remoteId = "r1", name = "Squat", params = "repetition")
        CustomDBExerciseDAO.Default().insertAll(listOf(row))
        val source = CustomExercisesDataSourceImpl()

        val exercise = source.selectById(row.id).blockingGet()
        exercise.name = "Goblet squat"
        // The change is made on the object returned by `selectById` and written back with
        // `update`; the second select then reads the stored name.
        source.update(exercise).blockingAwait()

        assertEquals("Goblet squat", source.selectById(row.id).blockingGet().name)
        // An id one past the inserted row's has no row behind it, so the select fails with
        // ExerciseNotFoundException.
        assertThrows(ExerciseNotFoundException::class.java) { source.selectById(row.id + 1).blockingGet() }
    }

    @Test
    fun theServersCustomExercisesAreRestored() {
        val server = StubServer.start(0)
        try {
            val app = RuntimeEnvironment.getApplication()
            ApplicationContextProvider.setApplicationContext(app)
            SecretSettingsPreferences.getInstance(app).serverUri = Uri.parse(server.url())
            val user = AccountRoutes.createUser(server, "r@example.com")
            // The exercise is stored under the user's key as a JSON tree, the shape the server
            // returns for custom exercises.
            server.store<MutableMap<String, Any>>("custom_exercises")[user[0]] = mutableMapOf<String, Any>(
                "r9" to StubServer.JSON.readTree("""{"remoteId":"r9","name":"Row","params":"weight_repetition"}"""))
            // The session is set only after seeding, and it is what lets the repository fetch this
            // user's exercises.
            SessionController.setDefaultSession(Session(user[0], user[1]))

            val restored = CustomDBExercisesDataSourceImpl(CustomExercisesRepository.Default()).exercises().blockingGet()

            // Exactly one pair is expected, so anything else in the result fails the test.
            assertEquals(listOf("r9" to "Row"), restored.map { it.remoteId to it.name })
        } finally {
            SessionController.setDefaultSession(null)
            server.stop()
        }
    }
}
