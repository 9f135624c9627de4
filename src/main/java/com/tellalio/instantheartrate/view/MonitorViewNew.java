/*
 * Builds the monitor screen as a custom ViewGroup. The progress ring fills the whole area, and the
 * LCD readout, status label, two stacked heart images and graph are placed around the centre at
 * fixed fractions of the width and height. Children are created and added once in init. onLayout
 * positions them only when the bounds change. onBeat flashes the red heart over the plain one and
 * hides it again 200 ms later through a runnable posted to the handler.
 */
package com.tellalio.instantheartrate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.common.graph.GraphTwo;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.MonitorViewLCD;
import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.util.Log;

public class MonitorViewNew extends ViewGroup {
	
	private static final String LOG_TAG = "MonitorViewNew";
	public GraphTwo graph;
	public MeasuringProgress monitorBg;
	public MonitorViewLCD lcd;
	public TextView statusLabel;
	private ImageView heart;
	private ImageView heartRed;
	private int w,h;
	private Point center;
	Handler handler = new Handler();
	private Animation heartAnimation;
	
	public MonitorViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MonitorViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MonitorViewNew(Context context) {
		super(context);
		init();
	}
	
	public void onBeat(){
		if(AppParams.heartAnimationEnabled){
			heartRed.setVisibility(VISIBLE);
			// Each beat posts its own hide runnable, and pending ones are not removed, so an
			// earlier hide can end a later flash sooner.
			handler.postDelayed(heartAnimRunnable, 200);
		}
	}

	private Runnable heartAnimRunnable = new Runnable() {
		@Override
		public void run() {
			heartRed.setVisibility(GONE);
		}
	};
	
	private void init(){
		AppParams.initInstance(getContext());
		monitorBg = new MeasuringProgress(getContext());
		addView(monitorBg);
		lcd = new MonitorViewLCD(getContext());
		addView(lcd);
		statusLabel = new TextView(getContext());
		statusLabel.setText("");
		statusLabel.setGravity(Gravity.CENTER);
		statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		statusLabel.setTypeface(Typeface.DEFAULT_BOLD);
		statusLabel.setTextColor(Color.rgb(255, 167, 128));
		addView(statusLabel);
		initHearts();
		graph = new GraphTwo(getContext());
		addView(graph);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Placement runs only when the bounds change; unchanged layouts keep the children where
		// they are.
		if(changed){
			Log.e(LOG_TAG, String.format("Layout: %s | %s | %s | %s", l, t, r, b));
			w = r - l;
			h = b - t;
			center = new Point(w/2, h/2);
			
			monitorBg.layout(0,0, getWidth(), getHeight());
			
			final float lcdWidthSrc = w * 0.102941176470588f;
			final float lcdHeightSrc = h * 0.16176470588235294f;
			final float lcdXCorrection = -5;
			// The LCD spans two width units left of centre to one unit right, shifted 5 px left,
			// with its height centred. For a 680×680 view: 70 × 110 units, giving x from 195 to
			// 405 and y from 285 to 395.
			lcd.layout((int)(center.x -(lcdWidthSrc * 2f) + lcdXCorrection), (int)(center.y - lcdHeightSrc/2f), (int)(center.x + lcdWidthSrc + lcdXCorrection), (int)(center.y + lcdHeightSrc/2f));
			
			final float statusLabelWidthSrc = w * 0.352941176470588f;
			final float statusLabelHeightSrc = h * 0.16176470588235294f;
			// The label's bottom sits lcdHeightSrc/2.6 above centre, so it overlaps the LCD's
			// upper part. In the 680 example: x from 220 to 460, y from 187 to 297.
			statusLabel.layout((int)(center.x-statusLabelWidthSrc/2f), (int)( (center.y-lcdHeightSrc/2.6d) - statusLabelHeightSrc), (int)(center.x + statusLabelWidthSrc/2f), (int)(center.y-lcdHeightSrc/2.6d));
			 statusLabel.measure((int)statusLabelWidthSrc, (int)statusLabelHeightSrc);
			// The heart is a square 45% of the LCD height, placed 2 px left of the LCD's
			// uncorrected right edge and 1 px below its top. In the 680 example: 49 px at (408,
			// 286).
			final int heartSize =  (int) (lcdHeightSrc * 0.45);
			final int hearhWidth = heartSize;
			final int heartLeft = (int) (center.x + lcdWidthSrc) - 2;
			final int heartTop = (int) (center.y - lcdHeightSrc/2f) + 1;
			heart.layout(heartLeft, heartTop, heartLeft + hearhWidth, heartTop + heartSize);
			// Both hearts share one rectangle so the red one exactly covers the plain one while
			// visible.
			heartRed.layout(heartLeft, heartTop, heartLeft + hearhWidth, heartTop + heartSize);
			
			final float graphWidth = w * 0.294117647058824f;
			final float graphHeight = h * 0.147058823529412f * 0.8f;
			// The graph's top sits 1.2 half-LCD-heights below centre and its bottom at the LCD's
			// bottom plus graphHeight. In the 680 example: x from 240 to 440, y from 406 to 475.
			graph.layout((int)(center.x-graphWidth/2f), (int)(center.y + (lcdHeightSrc/2d)*1.2), (int)(center.x+graphWidth/2f), (int)(center.y + (lcdHeightSrc/2f) + graphHeight));
			
		}
	}
	
	/**
	 * The red heart is added after the plain one so it draws on top, and it starts GONE until
	 * onBeat shows it.
	 */
	private void initHearts() {
		heart = new ImageView(getContext());
	    heart.setImageResource(R.drawable.heart);
	    heart.setScaleType(ImageView.ScaleType.FIT_XY);
	    heart.setTag("heart_button");
	    heart.setVisibility(VISIBLE);
	    
	    heartRed = new ImageView(getContext());
	    heartRed.setImageResource(R.drawable.heart_red);
	    heartRed.setScaleType(ImageView.ScaleType.FIT_XY);
	    heartRed.setTag("heart_button_red");
	    heartRed.setVisibility(GONE);
	    
	    addView(heart);
	    addView(heartRed);
	  }
	
}
