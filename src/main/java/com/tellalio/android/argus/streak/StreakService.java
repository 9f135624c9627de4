package com.tellalio.android.argus.streak;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The day streak: how many days in a row, up to today, have a meal logged (a food check-in in the
 * phone's check-in store). A day without one yet today does not break it until the day is over.
 */
public class StreakService {

    private final Context context;

    public StreakService(Context context) {
        this.context = context;
    }

    public int getCurrentStreak() {
        File file = context.getDatabasePath("checkins.db");
        if (!file.exists()) {
            return 0;
        }
        Set<Long> days = new HashSet<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT timestamp FROM checkins WHERE type = ? AND deleted = 0",
                     new String[]{CheckinServiceHelper.CALORIES_TYPE})) {
            while (cursor.moveToNext()) {
                days.add(dayOf(cursor.getLong(0)));
            }
        }
        Calendar day = Calendar.getInstance();
        if (!days.contains(dayOf(day.getTimeInMillis()))) {
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        int streak = 0;
        while (days.contains(dayOf(day.getTimeInMillis()))) {
            streak++;
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        return streak;
    }

    private static long dayOf(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
