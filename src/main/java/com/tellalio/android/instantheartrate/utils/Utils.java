package com.tellalio.android.instantheartrate.utils;

import android.content.Context;
import android.widget.LinearLayout;

/** Small view helpers of the measuring screens. */
public class Utils {

    /** Wrap-content layout params for a row child, with the given margins in pixels. */
    public static LinearLayout.LayoutParams getParams(Context context, float left, float top, float right, float bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) left, (int) top, (int) right, (int) bottom);
        return params;
    }
}
