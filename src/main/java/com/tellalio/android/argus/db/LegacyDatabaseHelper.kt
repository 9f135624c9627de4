package com.tellalio.android.argus.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

/**
 * Opens the database left by an older version of the app; its onUpgrade moves the old data over.
 */
abstract class LegacyDatabaseHelper(
        context: Context,
        name: String,
        factory: SQLiteDatabase.CursorFactory?,
        version: Int
) : SQLiteOpenHelper(context, name, factory, version) {

    abstract val legacyDatabaseName: String

    open fun deleteLegacyDatabase(legacyDatabaseFile: File) {
        SQLiteDatabase.deleteDatabase(legacyDatabaseFile)
    }
}
