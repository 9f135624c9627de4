/*
 * Holds the schema and query helpers for the sleep time measurement table. TABLE_CREATE builds the
 * full current layout, and the TABLE_ALTER arrays add columns to older layouts. Each helper works
 * on a database passed in by the caller.
 */
package com.tellalio.android.argus.legacy

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

internal object TableMeasurement {

    const val TABLE_NAME = "TellalioSleepTimeMeasurements"

    const val COLUMN_ID = "_id"
    const val COLUMN_TIMESTAMP = "timestamp"
    const val COLUMN_TIMEZONE = "timezone"
    const val COLUMN_CREATED = "created"
    const val COLUMN_PRIVACY = "privacy"
    const val COLUMN_USER_ID = "user_id"
    const val COLUMN_NOTE = "note"
    const val COLUMN_START = "start"
    const val COLUMN_QUALITY = "quality"
    const val COLUMN_REPORT = "sleep_report"
    const val COLUMN_RAW_PATH = "raw_path"
    const val COLUMN_SLEEP_TIME = "sleep_time"
    const val COLUMN_RISE_TIME = "rise_time"
    const val COLUMN_ALARM_SET = "alarm_set"
    const val COLUMN_ALARM_RING = "alarm_ring"
    const val COLUMN_SNOOZE_CNT = "snooze_count"
    const val COLUMN_STATUS = "status"

    /**
     * Already includes every column that TABLE_ALTER_2 and TABLE_ALTER_3 add, so those statements
     * do not apply to a table created here.
     */
    const val TABLE_CREATE = "create table " + TABLE_NAME + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_TIMESTAMP + " integer, " +
            COLUMN_TIMEZONE + " integer, " +
            COLUMN_CREATED + " integer, " +
            COLUMN_PRIVACY + " integer, " +
            COLUMN_USER_ID + " integer, " +
            COLUMN_NOTE + " text, " +
            COLUMN_START + " integer, " +
            COLUMN_QUALITY + " integer, " +
            COLUMN_REPORT + " text, " +
            COLUMN_RAW_PATH + " text, " +
            COLUMN_SLEEP_TIME + " integer, " +
            COLUMN_RISE_TIME + " integer, " +
            COLUMN_ALARM_SET + " integer, " +
            COLUMN_ALARM_RING + " integer, " +
            COLUMN_SNOOZE_CNT + " integer, " +
            COLUMN_STATUS + " integer);"

    /**
     * One statement per entry, since SQLiteDatabase.execSQL runs a single statement. Adds
     * rise_time, alarm_set, alarm_ring and snooze_count.
     */
    val TABLE_ALTER_2 = arrayOf(
            "alter table $TABLE_NAME add column $COLUMN_RISE_TIME integer; ",
            "alter table $TABLE_NAME add column $COLUMN_ALARM_SET integer; ",
            "alter table $TABLE_NAME add column $COLUMN_ALARM_RING integer; ",
            "alter table $TABLE_NAME add column $COLUMN_SNOOZE_CNT integer; "
    )

    val TABLE_ALTER_3 = arrayOf(
            "alter table $TABLE_NAME add column $COLUMN_STATUS integer;"
    )

    fun getMeasurementsCursor(db: SQLiteDatabase): Cursor? {
        return getCursor(db)
    }

    /**
     * Returns every column of every row, newest created first. Any exception is printed and turned
     * into null, so callers must check for null and close the cursor.
     */
    private fun getCursor(db: SQLiteDatabase): Cursor? {
        try {
            return db.query(TABLE_NAME, null, null, null, null, null, "$COLUMN_CREATED DESC")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun deleteAll(db: SQLiteDatabase) {
        // A null where clause removes every row, but the table itself stays.
        db.delete(TABLE_NAME, null, null)
    }

}
