/*
 * Draws a scrolling line chart of recent samples. addPoint puts each sample at index 0 of fixed
 * 200-slot arrays and shifts older ones back. onDraw places points leftward from the right edge by
 * their age relative to the newest sample, spreading xrange seconds across the width. Vertically
 * it scales them to the min and max that calcMinMax finds. onLayout supplies the width and height
 * used for that scaling.
 */
package com.tellalio.android.instantheartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.instantheartrate.utils.Utils;

public class GraphTwo extends View {

    /**
     * Seconds of history that span the full width. xMinMaxRange starts with the same value but is
     * a separate field that can be set on its own.
     */
    public double xrange = 4.0;
    public double xMinMaxRange = xrange;
    private Paint linePaint = new Paint();
    private Paint red;

    private double width = 1;
    private double height = 1;

    Path chartPath = new Path();

    public double xm, ym, xM = 100, yM = 100;
    public double[] xpoints;
    public double[] ypoints;

    static final int maxPoints = 200;
    public int pos = maxPoints - 1;
    final int repaintPeriode = 200;
    long lastInvalidation;

    double min, max;

    private void drawRed(Canvas canvas) {
        if (red == null) {
            red = new Paint();
            red.setColor(Color.RED);
        }
        Rect rect = new Rect(0, 0, (int) width, (int) height);
        canvas.drawRect(rect, red);
    }

    public GraphTwo(Context context) {
        super(context);
        init();
    }

    public GraphTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphTwo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GraphTwo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        ypoints = new double[maxPoints];
        xpoints = new double[maxPoints];
        linePaint.setARGB(200, 255, 255, 255);
        linePaint.setAntiAlias(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Utils.getInstance(getContext()).dp2px(2));
    }

    public void setLineWidthDPI(int dpi){
        linePaint.setStrokeWidth(Utils.getInstance(getContext()).dp2px(dpi));
    }

    /**
     * Counts the points added since the last clear and can grow past maxPoints. It is compared
     * with array indices so that slots never filled are left out of scaling and drawing.
     */
    private long pointCounter;

    public void addPoint(long milliSeconds, double y) {
        pointCounter++;
        // Shift all points one slot right; the newest point goes to index 0
        System.arraycopy(xpoints, 0, xpoints, 1, xpoints.length - 1);
        System.arraycopy(ypoints, 0, ypoints, 1, ypoints.length - 1);
        // Time is kept in seconds, so 2500 ms is stored as 2.5.
        ypoints[0] = y;
        xpoints[0] = milliSeconds / 1000.0;
        invalidate();
    }

    /**
     * Scans from the newest point. It stops at the last filled slot, or right after the first
     * point more than xMinMaxRange seconds older than the newest, so that point still counts
     * toward min and max.
     */
    void calcMinMax() {
        min = max = ypoints[0];
        double firstPointTime = xpoints[0];
        for (int i = 0; i < maxPoints; i++) {
            if (i >= pointCounter) break;
            if (ypoints[i] < min) min = ypoints[i];
            if (ypoints[i] > max) max = ypoints[i];
            if (firstPointTime - xpoints[i] > xMinMaxRange) {
                break;
            }
        }
    }

    /**
     * Zeroes the data but doesn't call invalidate, so the view changes on its next redraw.
     */
    public void clear() {
        for (int i = 0; i < maxPoints; i++) {
            ypoints[i] = 0;
            xpoints[i] = 0;
        }
        pointCounter = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double currentTime = xpoints[0];
        calcMinMax();
        chartPath.reset();
        // The newest point is pinned 2 px in from the right edge.
        double x = this.width - 2;
        // A flat signal gives a span of 1 so there is no division by zero. Every point then has
        // ypoints[i] - min = 0 and is drawn along the bottom edge.
        double span = (max - min) == 0 ? 1 : (max - min);
        double y = this.height - (ypoints[0] - min) / span * this.height;
        chartPath.moveTo((float) x, (float) y);
        for (int i = 1; i < maxPoints; ++i) {
            // For example, with a width of 400 and xrange of 4, a point 1 s older than the newest
            // lands at x = 400 - 100 = 300.
            x = this.width - (((currentTime - xpoints[i]) * this.width) / xrange);
            y = this.height - (ypoints[i] - min) / span * this.height;
            // Coordinates are still computed for unfilled slots, but only filled ones are added to
            // the path.
            if (i < pointCounter)
                chartPath.lineTo((float) x, (float) y);

            // stop once points fall outside the visible time range
            if (currentTime - xpoints[i] > xrange)
                break;
        }
        canvas.drawPath(chartPath, linePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Until the first layout, width and height stay at 1, so anything drawn before then fits a
        // 1-pixel box.
        width = right - left;
        height = bottom - top;
    }
}
