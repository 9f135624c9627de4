package com.tellalio.android.argus.utils;

import java.text.NumberFormat;
import java.util.Locale;

/** Number formats whose output the app parses back, so they use a '.' and no grouping. */
public final class NumberFormatUtils {

    private NumberFormatUtils() {
    }

    public static NumberFormat newInstance() {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setGroupingUsed(false);
        return format;
    }
}
