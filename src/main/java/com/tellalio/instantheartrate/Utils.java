/*
 * Caches the screen density and pixel size statically and converts dp to pixels. initInstance must
 * run before dp2px; otherwise density is 0 and every conversion returns 0.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class Utils {
    public static float density;
    public static int height;
    public static int width;

    static Utils instance;

    public static final int[] listDividerColors = {Color.TRANSPARENT, Color.rgb(104,104,104), Color.TRANSPARENT};

    public static void initInstance(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        density = dm.density;
        height = dm.heightPixels;
        width = dm.widthPixels;

        instance = new Utils();
    }

    static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: density 1.5 and
        // dp 15 give 22.5 + 0.5 = 23.
        return (int)(density * dp + 0.5f);
    }

    public static int dp2px(int playtimeTextMarginLeft) {
        return (int)(playtimeTextMarginLeft * density + 0.5f);
    }

}
