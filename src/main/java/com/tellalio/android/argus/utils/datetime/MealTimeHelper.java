package com.tellalio.android.argus.utils.datetime;

import java.util.Calendar;

/**
 * The meal that a time of day belongs to: breakfast before 11, lunch before 16, snack before 18,
 * dinner after.
 */
public final class MealTimeHelper {

    private MealTimeHelper() {
    }

    public static String getMealLabelByTimeOfDay() {
        return getMealLabel(System.currentTimeMillis());
    }

    public static String getMealLabel(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour < 11 ? "breakfast" : hour < 16 ? "lunch" : hour < 18 ? "snack" : "dinner";
    }
}
