/*
 * Draws four curved labels around its own centre, one per quarter of a circle. Each label is laid
 * along an arc and painted twice, stroked and then filled. The setters for mode, selection and
 * highlight each invalidate the view, so onDraw repaints with the current state through drawIt.
 * onLayout hands the new size to setSize, which sets the centre, radius base and text size that
 * drawing relies on. In MODE_RESULT the right and bottom slots show the store and new-measurement
 * labels instead of history and store.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class MonitorViewLabelsView extends View {
	static public final int MODE_NORMAL = 0;
	static public final int MODE_RESULT = 10;
	
	/**
	 * Button ids are 1-based: 0 means none, and 1 to 4 match the top, right, bottom and left
	 * labels.
	 */
	private int selectedButton = 0;
	private boolean[] hightlightedButtons = new boolean[5];
	private String[] labels = new String[5];
	/**
	 * Refilled from labels on every draw according to the mode.
	 */
	private String[] drawLabels = new String[4];
	private int mode = MODE_NORMAL;
	
	Paint paintStroke = new Paint();
	Paint paintStrokeHighlighted = new Paint();
	
	Paint paintFill = new Paint();
	Paint paintFillHighlighted = new Paint();
	
	float centerx = 340.f;
	float centery = 340.f;
	float width = 680.f;
	
	public MonitorViewLabelsView(Context context) {
		super(context);
		
		init(context);
	}
	
	private void init(Context context) {
		labels[0] = context.getString(R.string.monitor_measure);
		labels[1] = context.getString(R.string.monitor_history);
		labels[2] = context.getString(R.string.monitor_store);
		labels[3] = context.getString(R.string.monitor_share);
		labels[4] = context.getString(R.string.monitor_newMeasurement);
	
		Paint p = new Paint();
		p.setARGB(200, 0, 0, 0);
		p.setAntiAlias(true);
		p.setStrokeWidth(0.2f);
		p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		p.setStyle(Style.FILL);
		
		paintStroke = new Paint(p);
		paintStroke.setStyle(Style.STROKE);
		paintStroke.setARGB(178, 0, 0, 0);
		
		paintStrokeHighlighted = new Paint(paintStroke);
		paintStrokeHighlighted.setARGB(178, 0, 0, 0);
		
		
		paintFill = new Paint(p);
		paintFill.setARGB(153, 0, 0, 0);
		paintFill.setStyle(Style.FILL);
		
		paintFillHighlighted = new Paint(paintFill);
		paintFillHighlighted.setARGB(204, 0xff, 0x33, 0x33);
		
		this.setDrawingCacheEnabled(true);
	}
	
	protected void onDraw(Canvas canvas) {
		drawIt(canvas, mode);
	}
	
	public void setMode(int m) {
		mode = m;
		this.invalidate();
	}
	
	public int getMode() {
		return mode;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		setSize(right-left, bottom-top);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

	public int getSelectedButton() {
		return selectedButton;
	}
	
	public void setSelectedButton(int id) {
		this.selectedButton = id;
		this.invalidate();
	}

	/**
	 * Ids from 1 up to the array length are stored at id-1; id 0 is ignored.
	 */
	public void setHightlighted(int id, boolean isH) {
		if (id > hightlightedButtons.length || id == 0)
			return;
		hightlightedButtons[id-1] = isH;
		this.invalidate();
	}

	public boolean isHighlighted(int id) { 
		if (id > hightlightedButtons.length || id == 0)
			return false;
		return hightlightedButtons[id-1];
	}
	
	public void setSize(int w, int h) {
		this.centerx = w / 2;
		this.centery = h / 2;
		this.width = w; 
		
		// At width 680 this gives 34 px text, and the radius used by drawIt is 259 px.
		paintFill.setTextSize(w* 17.f/340.f);
		paintFillHighlighted.setTextSize(w* 17.f/340.f);
		paintStroke.setTextSize(w* 17.f/340.f);
		paintStrokeHighlighted.setTextSize(w* 17.f/340.f);
	}
	
	 Rect textBounds = new Rect();
	 Path textPath = new Path();

	 public boolean needsUpdate = true;
	 
	 public void drawIt(Canvas canvas, int mode) {
		float r = width * 518.f/680.f/2.f;
		
		// Any mode other than the two constants keeps whatever strings the previous draw chose.
		switch (mode) {
			case MODE_NORMAL:
				drawLabels[0] = labels[0];
				drawLabels[1] = labels[1];
				drawLabels[2] = labels[2];
				drawLabels[3] = labels[3];
				break;
			case MODE_RESULT:
				drawLabels[0] = labels[0];
				drawLabels[1] = labels[2];
				drawLabels[2] = labels[4];
				drawLabels[3] = labels[3];
				break;
		}
		
		drawTextAtAngle(canvas, drawLabels[0], -90.f, r, hightlightedButtons[0], selectedButton == 1, false);
		// Angles grow clockwise on screen, so 5° and 175° both move the side labels slightly below
		// the horizontal.
		drawTextAtAngle(canvas, drawLabels[1], 0.f+5.f, r, hightlightedButtons[1], selectedButton == 2, false);
		drawTextAtAngle(canvas, drawLabels[2], 90.f, r, hightlightedButtons[2], selectedButton == 3, true);
		drawTextAtAngle(canvas, drawLabels[3], 180.f-5.f, r, hightlightedButtons[3], selectedButton == 4, false);
		
		needsUpdate = false;
	}
	
	void drawTextAtAngle(Canvas canvas,  String text, float angle, float r, boolean highlited, boolean down, boolean upsidedown) {
		// A pressed label moves to 98.5% of the radius, for example from 259 to about 255 px.
		if (down)
			r *= 0.985f;
		
		Paint paint;
		if (highlited)
			paint = paintStrokeHighlighted;
		else
			paint = paintStroke;
		
		float cx = centerx;
		float cy = centery;
		
		
		float safeguard = 10.f;
		paint.getTextBounds(text, 0, text.length(), textBounds);
		float l = (float) (textBounds.right - textBounds.left + safeguard);
		float h = (float) (textBounds.bottom - textBounds.top);
		// For example, 150 px of text plus 10 px padding on radius 259 gives 160/(2π·259)·360 ≈
		// 35.4° of arc, centred on the angle.
		float la = (float) (360.f * l /(2*3.14159265358979323846*r));
		
		textPath.reset();
		if (!upsidedown)
			textPath.addArc(new RectF(cx-r, cy-r, cx+r, cy+r), angle-la/2.f, la);
		else {			
			// Sweeping backwards from angle+la/2 to angle-la/2 lays the bottom label left to right
			// so it reads upright.
			textPath.addArc(new RectF(cx-r, cy-r, cx+r, cy+r), la/2.f + angle, -la);
		}				
		// The horizontal offset of half the padding centres the text in its arc. The vertical
		// offset of half the text height pushes the baseline outward so the glyphs straddle the
		// circle.
		canvas.drawTextOnPath(text, textPath, safeguard/2.f, h/2.f, paint);
		
		if (highlited)
			paint = paintFillHighlighted;
		else
			paint = paintFill;
		canvas.drawTextOnPath(text, textPath, safeguard/2.f, h/2.f, paint);
	}

	
	
}
