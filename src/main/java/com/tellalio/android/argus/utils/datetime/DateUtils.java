package com.tellalio.android.argus.utils.datetime;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Date, duration and number parsing helpers. */
public final class DateUtils {

    private DateUtils() {
    }

    /** Parses "72.5" (or "72,5"); null when the text is no number. */
    public static Float tryParseFloat(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Float.parseFloat(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The start of that day in the device's time zone. */
    public static java.util.Date convertToDate(org.threeten.bp.LocalDate date) {
        return new java.util.Date(date.atStartOfDay(org.threeten.bp.ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    public static boolean isToday(long timestamp) {
        return android.text.format.DateUtils.isToday(timestamp);
    }

    /** Whole hours of a duration in milliseconds. */
    public static long getHours(long millis) {
        return TimeUnit.MILLISECONDS.toHours(millis);
    }

    /** The minutes past the whole hours of a duration in milliseconds. */
    public static long getMinutes(long millis) {
        return TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
    }

    /** The device zone's offset from UTC in hours at the given time, as check-ins store it. */
    public static double getTimezoneOffset(long timestamp) {
        return TimeZone.getDefault().getOffset(timestamp) / 3.6E06;
    }

    /**
     * The zone a check-in was made in, from its offset in hours; the device zone when it has none.
     */
    public static TimeZone establishTimeZone(ICheckIn checkIn) {
        Integer offsetHours = checkIn.getTimezone();
        if (offsetHours == null) {
            return TimeZone.getDefault();
        }
        return new SimpleTimeZone((int) TimeUnit.HOURS.toMillis(offsetHours), "GMT" + (offsetHours >= 0 ? "+" : "") + offsetHours);
    }
}
