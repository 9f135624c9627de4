package com.tellalio.android.argus.check_ins

import android.database.Cursor
import android.database.CursorWrapper
import com.tellalio.android.argus.api.model.CheckIn
import java.util.LinkedList

/** A cursor over stored check-ins: each row holds one check-in's JSON in its "json" column. */
class CheckInsCursor(cursor: Cursor) : CursorWrapper(cursor) {
    fun getObjectAtPosition(position: Int): CheckIn? = if (moveToPosition(position)) readCheckIn() else null
}

private fun Cursor.readCheckIn(): CheckIn = CheckIn.fromJson(getString(getColumnIndexOrThrow("json")))

/** Every check-in of the cursor, from its first row on. */
fun Cursor.readCheckIns(): LinkedList<CheckIn> {
    val result = LinkedList<CheckIn>()
    if (moveToFirst()) {
        do {
            result.add(readCheckIn())
        } while (moveToNext())
    }
    return result
}
