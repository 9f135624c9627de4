/*
 * Stand-in for MPAndroidChart's LineChart (the library is not served): keeps the data it is given,
 * draws it as a plain polyline with dots scaled to the view, and reports the point nearest a tap.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private static final float PAD = 16f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private OnChartValueSelectedListener listener;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        paint.setStrokeWidth(4f);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private List<Entry> entries() {
        return data == null ? java.util.Collections.<Entry>emptyList() : data.getDataSet().getEntries();
    }

    private float[] bounds() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry e : entries()) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        return new float[]{minX, Math.max(maxX - minX, 1f), minY, Math.max(maxY - minY, 1f)};
    }

    private float px(Entry e, float[] b) {
        return PAD + (e.getX() - b[0]) / b[1] * (getWidth() - 2 * PAD);
    }

    private float py(Entry e, float[] b) {
        return getHeight() - PAD - (e.getY() - b[2]) / b[3] * (getHeight() - 2 * PAD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text.
        super.onDraw(canvas);
        float[] b = bounds();
        Entry previous = null;
        for (Entry e : entries()) {
            canvas.drawCircle(px(e, b), py(e, b), 6f, paint);
            if (previous != null) {
                canvas.drawLine(px(previous, b), py(previous, b), px(e, b), py(e, b), paint);
            }
            previous = e;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub reports a selection only on ACTION_UP and picks the entry nearest by x alone,
        // drawing no highlight. MPAndroidChart also draws highlight lines at the selected point.
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null) {
            return true;
        }
        float[] b = bounds();
        Entry nearest = null;
        for (Entry e : entries()) {
            if (nearest == null || Math.abs(px(e, b) - event.getX()) < Math.abs(px(nearest, b) - event.getX())) {
                nearest = e;
            }
        }
        if (nearest == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY()));
        }
        return true;
    }
}
