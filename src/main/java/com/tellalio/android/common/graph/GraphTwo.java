package com.tellalio.android.common.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.Utils;

/**
 * A scrolling line chart. Index 0 of the point arrays holds the newest sample, and x is plotted by
 * age relative to that sample.
 */
public class GraphTwo extends View {
	
	private Paint paint = new Paint();
	Path chartPath = new Path();
	
	/*
	 * Visible range on the x-axis (the "time" axis in this 
	 * case, in seconds). 
	 */
	public double xrange = 4;
	/**
	 * Copied from xrange once, at construction. Changing xrange later does not change the span
	 * used for min/max.
	 */
	public double xMinMaxRange = xrange;
	
	/*
	 * Width and height of the chart.
	 */
	private double width = 1;
	private double height = 1;
	
	/*
	 *  Minimum and maximum values on the x- and y-axes.
	 */      
	public double xm = 0, xM = 100, ym = 0, yM = 100;
	
	/*
	 *  Values on the graph.
	 */                  
	static final int maxPoints = 200;
	/**
	 * These are parallel arrays, with xpoints in seconds. A sample moves one slot toward
	 * maxPoints-1 each time a point is added.
	 */
	public double[] xpoints = new double[maxPoints];
	public double[] ypoints = new double[maxPoints];
	

	public int pos = maxPoints-1;
	
	long lastInvalidation = 0;
	double min, max;
	
	final int repaintPeriode = 200;
	
	private long pointCounter = 0;
	
	private void init(){
		paint.setARGB(200, 255, 255, 255);
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Utils.getInstance(getContext()).dp2px(2));
	}
	
	public GraphTwo(Context context) {
		super(context);
		init();
	}
	
	public GraphTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GraphTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setLineWidth(int dp){
		paint.setStrokeWidth(Utils.getInstance(getContext()).dp2px(dp));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		double xstart = xpoints[0];
		calcMinMax();
		chartPath.reset();
		// The newest sample sits 2 px left of the right edge.
		double x = width - 2;
		
		// Canvas y grows downward, so min maps to the bottom and max to the top. For example, min
		// 60, max 100, sample 80 and height 200 give y = 100.
		double y = height-(ypoints[0]-min)/(max-min)*height;
		chartPath.moveTo((float)x, (float)y);
		for (int i = 1; i < maxPoints; i++) {
			x = xstart - xpoints[i];
			// An age of 0 maps to width and an age of xrange to 0. For example, width 400, xrange
			// 4 and age 1 s give x = 300.
			x = (width-width*x/xrange);
			y = height-(ypoints[i]-min)/(max-min)*height;
			// Only slots that have received a sample are drawn; slots zeroed by clear() are
			// skipped.
			if(i < pointCounter){
				chartPath.lineTo((float)x, (float)y);
			}
			// The first point older than xrange is still drawn before the break, so the line
			// reaches past the left edge.
			if((xstart - xpoints[i]) > xrange)break;
		}
		canvas.drawPath(chartPath, paint);
	} 
	
	private Paint red;
	private void drawRed(Canvas canvas){
		if(red == null){
			red = new Paint();
			red.setColor(0xFFFF0000);
		}
		canvas.drawRect(new Rect(0, 0, (int)width, (int)height), red);
	}
	

	void calcMinMax(){
		int i;
		// The scan covers the visible span plus the first point beyond it.
		min = max = ypoints[0];
		final double start = xpoints[0];

		for (i = 0; i < maxPoints && i < pointCounter; i++) {
			if(ypoints[i] < min) min = ypoints[i];
			if(ypoints[i] > max) max = ypoints[i];
			if((start - xpoints[i]) > xMinMaxRange)break;
		}
		if(max == min){
			min -= 1;
			max += 1;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		width = right - left;
		height = bottom - top;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	} 
	
	/*
	 * Add the given sample to the graph. It is assumed that the sample is
	 * associated with the time when it was recorded (in unix time, milliseconds.) 
	 */
	public void addPoint(long timestamp, double sample){
		// Keeps counting past maxPoints; a long counter does not overflow in practice.
		pointCounter++;
		//shift the array somewhat inefficient
		System.arraycopy(xpoints, 0, xpoints, 1, xpoints.length-1);
		System.arraycopy(ypoints, 0, ypoints, 1, ypoints.length-1);
		ypoints[0] = sample;
		// Milliseconds become seconds to match xrange. For example, 1500 ms gives 1.5.
		xpoints[0] = timestamp/1000.0;
		
		invalidate();
	}
	
	
	/*
	 * Clears the graph, i.e. removes its points.
	 */
	public void clear(){  
		Log.e("clear()");
		for (int i = 0; i < maxPoints; i++) {
			ypoints[i] = 0D;
			xpoints[i] = 0D;
		} 
		pointCounter = 0;
	} 
}
