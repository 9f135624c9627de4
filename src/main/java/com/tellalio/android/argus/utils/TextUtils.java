/*
 * Stateless text helpers, plus a typeface cache keyed by asset path and shared across the process.
 * The span builders return styled text for TextViews. isEmpty guards capitalise, while bold and
 * createSpannable expect non-null strings. The cache keeps each Typeface for the life of the
 * process and is guarded by the class lock of its loader.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Text helpers: emptiness, styled spans and the app's typefaces from assets. */
public final class TextUtils {

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static CharSequence bold(String text) {
        SpannableString spannable = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE means text inserted later at either end is not bolded.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** "meal" becomes "Meal". */
    public static String capitalise(String text) {
        if (isEmpty(text)) {
            return text;
        }
        // Only the first character changes, and in the device locale: under Turkish, "istanbul"
        // becomes "İstanbul".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static CharSequence replaceNewlineWithSpace(String text) {
        return text == null ? null : text.replace('\n', ' ');
    }

    /**
     * The first text in its colour, the separator, then the second text in its colour at the given
     * size relative to the first (and in the typeface, if one is given): "98 BPM".
     */
    public static CharSequence createSpannable(String first, int firstColor, String second, int secondColor,
                                               float secondRelativeSize, String separator, Typeface secondTypeface) {
        SpannableStringBuilder builder = new SpannableStringBuilder(first);
        builder.setSpan(new ForegroundColorSpan(firstColor), 0, first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(separator);
        // start marks where second begins, after the separator, so the separator gets neither
        // colour. With first "98", separator " " and second "BPM", start is 3.
        int start = builder.length();
        builder.append(second);
        builder.setSpan(new ForegroundColorSpan(secondColor), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(secondRelativeSize), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (secondTypeface != null) {
            builder.setSpan(new android.text.style.TypefaceSpan(secondTypeface), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** Loads each font file of the assets once. */
    public static synchronized Typeface loadTypefaceFromAssets(Context context, String path) {
        // The cache is never cleared; createFromAsset throws for a path not in the assets, so
        // nothing is cached in that case.
        Typeface typeface = TYPEFACES.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            TYPEFACES.put(path, typeface);
        }
        return typeface;
    }
}
