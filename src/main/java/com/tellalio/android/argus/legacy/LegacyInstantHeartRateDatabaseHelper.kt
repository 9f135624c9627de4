/*
 * Opens the legacy LOCAL_STORAGE database at version 2801. On upgrade, it feeds every key/value
 * row to LegacyValueConverters and then flushes them. A fresh database gets only the measurement
 * table. The legacy file is never deleted here; it is only reported in the log.
 */
package com.tellalio.android.argus.legacy

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.tellalio.android.argus.db.LegacyDatabaseHelper
import com.tellalio.android.argus.utils.Log
import java.io.File

class LegacyInstantHeartRateDatabaseHelper(
        private val context: Context
) : LegacyDatabaseHelper(context, LEGACY_DB_NAME, null, DB_VERSION) {

    override val legacyDatabaseName: String
        get() = LEGACY_DB_NAME

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(TableMeasurement.TABLE_CREATE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val converters = LegacyValueConverters(context)

        try {
            // Any error stops the loop and is only logged. This includes a missing key or value
            // column, because getColumnIndex gives -1 and getString then throws.
            db.rawQuery("SELECT * FROM $legacyDatabaseName", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val key = cursor.getString(cursor.getColumnIndex("key"))
                    val value = cursor.getString(cursor.getColumnIndex("value"))
                    converters.handle(key, value)
                }
            }
        } catch (throwable: Throwable) {
            Log.e("LegacyDbUpgrade", "Legacy db upgrade failed!", throwable)
        } finally {
            // Runs on success and on failure alike, after whatever rows were handled before an
            // error.
            converters.flush()
        }
    }

    override fun deleteLegacyDatabase(legacyDatabaseFile: File) {
        val absolutePath = legacyDatabaseFile.absolutePath
        val exists = legacyDatabaseFile.exists()
        // Only logs the path and whether the file exists; the file itself stays in place.
        Log.i(javaClass.simpleName, String.format("Not an error, marked as sever for better visibility. Legacy database %s (exists = %s) would normally be deleted at this point", absolutePath, exists))
    }

    companion object {
        const val LEGACY_DB_NAME = "LOCAL_STORAGE"

        private const val DB_VERSION = 2801
    }

}
