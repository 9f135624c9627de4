package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Rounds the corners of an image and draws a light stroke of the given width (in dp) around it. */
public class RoundedCournersAndStrokeTransformation implements Transformation {

    private final float strokeWidth;
    private final float radius;

    /** The corners are rounded by four stroke widths. */
    public RoundedCournersAndStrokeTransformation(int strokeWidthDp, Context context) {
        this(4 * strokeWidthDp, strokeWidthDp, context);
    }

    RoundedCournersAndStrokeTransformation(int radiusDp, int strokeWidthDp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        radius = radiusDp * density;
        strokeWidth = strokeWidthDp * density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        RectF bounds = new RectF(strokeWidth / 2, strokeWidth / 2,
                source.getWidth() - strokeWidth / 2, source.getHeight() - strokeWidth / 2);
        Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
        image.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bounds, radius, radius, image);
        if (strokeWidth > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(strokeWidth);
            stroke.setColor(Color.LTGRAY);
            canvas.drawRoundRect(bounds, radius, radius, stroke);
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "rounded_corners_" + radius + "_stroke_" + strokeWidth;
    }
}
