/*
 * Maps custom_exercises rows to CustomDBExercise objects with plain SQLiteDatabase calls. Every
 * query goes through select, which reads rows in id order with read, and every write builds its
 * columns with values. Lookups, updates and deletes all key on remote_id, except selectById.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import android.content.ContentValues
import android.database.Cursor
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExercisesDatabase

/**
 * Reads and writes the custom exercises of the local database.
 */
interface CustomDBExerciseDAO {

    fun selectByRemoteId(remoteId: String): CustomDBExercise?

    fun selectById(id: Long): CustomDBExercise?

    fun selectAll(): List<CustomDBExercise>

    /** Inserts the exercises, or replaces the ones with the same remote id; each gets its row id. */
    fun insertAll(exercises: List<CustomDBExercise>)

    fun update(exercise: CustomDBExercise)

    fun delete(exercise: CustomDBExercise)

    class Default : CustomDBExerciseDAO {
        // Fetched on each use, so the DAO follows whichever helper ExercisesDatabase.get currently
        // returns.
        private val db get() = ExercisesDatabase.get()

        override fun selectByRemoteId(remoteId: String) = select("remote_id = ?", remoteId).firstOrNull()

        override fun selectById(id: Long) = select("id = ?", id.toString()).firstOrNull()

        override fun selectAll() = select(null)

        // Runs as one transaction: if any insert throws, endTransaction without the success mark
        // rolls back every row. Example: for remote ids "a" (stored as row 7) and "b" (new), "a"
        // is updated and keeps id 7, while "b" is inserted and its new row id is written back to
        // the object.
        override fun insertAll(exercises: List<CustomDBExercise>) {
            val database = db.writableDatabase
            database.beginTransaction()
            try {
                exercises.forEach {
                    val values = values(it)
                    val existing = selectByRemoteId(it.remoteId)
                    if (existing != null) {
                        it.id = existing.id
                        database.update(TABLE, values, "id = ?", arrayOf(existing.id.toString()))
                    } else {
                        it.id = database.insertOrThrow(TABLE, null, values)
                    }
                }
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }

        override fun update(exercise: CustomDBExercise) {
            // Matches by remote id, so the object's id is not used, and no matching row means no
            // change.
            db.writableDatabase.update(TABLE, values(exercise), "remote_id = ?", arrayOf(exercise.remoteId))
        }

        override fun delete(exercise: CustomDBExercise) {
            db.writableDatabase.delete(TABLE, "remote_id = ?", arrayOf(exercise.remoteId))
        }

        // Leaves out id so SQLite assigns it on insert, and stores the Boolean as 1 or 0.
        private fun values(exercise: CustomDBExercise) = ContentValues().apply {
            put("remote_id", exercise.remoteId)
            put("name", exercise.name)
            put("description", exercise.description)
            put("img_url", exercise.imgUrl)
            put("params", exercise.params)
            put("favourite", if (exercise.favourite) 1 else 0)
            put("timestamp", exercise.timestamp)
        }

        // A null where selects every row. The sequence ends at the first null, when the cursor
        // runs out, and use closes the cursor even on failure.
        private fun select(where: String?, vararg args: String): List<CustomDBExercise> =
            db.readableDatabase.query(TABLE, null, where, args, null, null, "id").use { cursor ->
                generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
            }

        // A stored null remote_id reads back as an empty string.
        private fun read(c: Cursor) = CustomDBExercise(
            id = c.getLong(c.getColumnIndexOrThrow("id")),
            remoteId = c.getString(c.getColumnIndexOrThrow("remote_id")) ?: "",
            name = c.getString(c.getColumnIndexOrThrow("name")),
            description = c.getString(c.getColumnIndexOrThrow("description")),
            imgUrl = c.getString(c.getColumnIndexOrThrow("img_url")),
            params = c.getString(c.getColumnIndexOrThrow("params")),
            favourite = c.getInt(c.getColumnIndexOrThrow("favourite")) != 0,
            timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"))
        )

        companion object {
            private const val TABLE = "custom_exercises"
        }
    }
}
