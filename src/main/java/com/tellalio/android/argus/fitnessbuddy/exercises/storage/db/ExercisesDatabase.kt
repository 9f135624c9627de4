/*
 * Opens one SQLite file that holds the custom exercise and custom workout tables. A synchronized
 * get shares it and reuses the helper while the application context stays the same.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.tellalio.android.argus.utils.ApplicationContextProvider

/**
 * The exercises module's local database: the user's custom exercises and custom workouts.
 */
class ExercisesDatabase private constructor(private val context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // remote_id is UNIQUE, and the DAO relies on it as the exercise's key. Each workout is
        // stored as one JSON text per UUID.
        db.execSQL("CREATE TABLE custom_exercises (id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id TEXT UNIQUE, name TEXT NOT NULL, description TEXT, img_url TEXT, params TEXT, favourite INTEGER NOT NULL DEFAULT 0, timestamp INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE custom_workouts (local_id INTEGER PRIMARY KEY AUTOINCREMENT, workout_uuid TEXT UNIQUE NOT NULL, json TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val NAME = "exercises.db"
        private const val VERSION = 1
        @Volatile
        private var instance: ExercisesDatabase? = null

        @JvmStatic
        fun get(): ExercisesDatabase = synchronized(this) {
            val context = ApplicationContextProvider.getApplicationContext()
            // Returns the cached helper only when it was built with the current application
            // context; otherwise a new one replaces it.
            instance?.takeIf { it.context === context } ?: ExercisesDatabase(context).also { instance = it }
        }
    }
}
