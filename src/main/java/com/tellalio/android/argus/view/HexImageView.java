/*
 * Draws its image clipped to a hexagon path that is rebuilt whenever the view's size changes.
 * Until the first size is known the path is null, so the image draws unclipped.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tellalio.android.argus.utils.HexagonHelper;

/** An image (an avatar) clipped to a hexagon. */
public class HexImageView extends AppCompatImageView {

    private Path hexagon;

    public HexImageView(Context context) {
        super(context);
    }

    public HexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path spans the whole view; its third argument is a sixteenth of the shorter side,
        // e.g. 60 for a 960 × 1280 view.
        hexagon = HexagonHelper.buildHexagonPath(w, h, Math.min(w, h) / 16f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hexagon != null) {
            // Clipping before super.onDraw keeps the drawn image inside the hexagon.
            canvas.clipPath(hexagon);
        }
        super.onDraw(canvas);
    }
}
