package com.tellalio.android.argus.utils.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

/** Darkens an image so that white text laid over it stays readable. */
public class TextSaverTransformation implements Transformation {

    private static final int SHADE = Color.argb(0x66, 0, 0, 0);

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(SHADE);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "text_saver";
    }
}
