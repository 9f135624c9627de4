/*
 * Tests DateUtils number parsing under a German locale, and the split of a duration in
 * milliseconds into hours and minutes.
 */
package com.tellalio.android.argus.utils.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tellalio.android.argus.utils.NumberFormatUtils;

import org.junit.Test;

import java.text.NumberFormat;
import java.util.Locale;

public class DateUtilsTest {

    /** The weight screens format an entered weight and parse the text back, in any locale. */
    @Test
    public void formattedWeightParsesBackAndBadInputGivesNull() {
        Locale saved = Locale.getDefault();
        // The default locale is swapped to GERMANY and restored in finally, so later tests keep
        // their own locale. In that locale the comma is the decimal separator.
        Locale.setDefault(Locale.GERMANY);
        try {
            NumberFormat format = NumberFormatUtils.newInstance();
            format.setMaximumFractionDigits(1);
            // "1234,46" parses to 1234.46, formats with one fraction digit to "1234,5", and parses
            // back to exactly 1234.5.
            assertEquals(1234.5f, DateUtils.tryParseFloat(format.format(DateUtils.tryParseFloat("1234,46"))), 0f);
            assertNull(DateUtils.tryParseFloat("."));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void durationSplitsIntoHoursAndMinutesPastThem() {
        // 25 h 30 min 59 s: getHours gives 25, not wrapped at a day, and getMinutes gives 30, with
        // the seconds dropped.
        long millis = ((25 * 60) + 30) * 60_000L + 59_000L;
        assertEquals(25, DateUtils.getHours(millis));
        assertEquals(30, DateUtils.getMinutes(millis));
    }
}
