/*
 * Lays out the heart-rate monitor dial by hand: init builds a background image, an LCD readout, a
 * heart image with a red heart stacked on it, a status label and a PPG graph, and onLayout sizes
 * them as fractions of a square snapped to a few fixed sizes. A touch going down on the LCD or the
 * graph is reported to the listener as onCenterPress, and onBeat flashes the red heart, which the
 * heart animation hides again when it ends. setListener must be called before the first touch.
 */
package com.tellalio.instantheartrate;

import com.tellalio.android.common.graph.GraphTwo;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

public class MonitorView extends ViewGroup {
	
	public interface MonitorViewListener{
		public void onClick(int button);
		public void onPress(int button);
		public void onRelease(int button);
		public void onCenterPress();
	}
	
	public void setListener(MonitorViewListener listener){
		this.listener = listener;
	}
	
	public void setLabelsMode(int mode){
	}
	
	public int getLabelMode(){
		return 0;
	}
	
	MonitorViewListener listener;
	TextView statusLabel;
	ImageView mainView;
 	
	ImageView heart;
	ImageView heartRed;
	

	public MonitorViewLCD lcd;
	public GraphTwo ppg;
	
	final static int BUTTON_1 = 1;
	final static int BUTTON_2 = 2;
	final static int BUTTON_3 = 3;
	final static int BUTTON_4 = 4;
	final static int BUTTON_5 = 5;
	
	int[] xpoints = {0, 192, 488, 680};
	int[] ypoints = {0, 184, 504, 680};
	
	void onPress(int selectedButton){
	}
	
	void onRelease(int selectedButton){
	}
	
	/**
	 * Reacts to ACTION_DOWN only and returns false so the touch is not consumed; with no listener
	 * set it throws NullPointerException.
	 */
	OnTouchListener launchMeasureListener2 = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				listener.onCenterPress();
				break;
			}
			return false;
		}
	};
	
	
	
	void setSelectedButton(int selectedButton){
	}
	
	int currentDownButton = 0;
	boolean isButtonTouched(float x, float y){
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return false;
	}

	public void setProgress(float val){
	}
	
	int selectedButton = 0;
	
	/**
	 * Each beat shows and animates the red heart; the animation listener set in init makes it GONE
	 * when the animation ends.
	 */
	public void onBeat(){
		if(AppParams.heartAnimationEnabled){
			heartRed.setVisibility(View.VISIBLE);
			heartRed.startAnimation(heartAnimation);
		}
	}
	
	private Animation heartAnimation;
	private ImageView background;
	
	/**
	 * Runs only when bounds changed. The centre comes from the real bounds, but the square side is
	 * snapped: under 260 to 255, under 350 to 340, under 520 to 510, else the shorter side. With
	 * w=300 the side is 340, lcdWidth 35 and lcdHeight 55.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		if(changed){
			Log.i("screen", "MonitorView.onLayout");
			
			int w = r-l;
			int h = b-t;
			
			int centerx = w/2;
			int centery = h/2;
			if(w < 260){
				h = w = 255;
			}else if(w < 350){
				h =	w = 340;
			}else if(w < 520){
				h = w = 510;
			}else if(w > h) {
				w = h;
			} else {
				h = w;
			}
			
			float lcdWidth = 0.10294118f * w;
			float lcdHeight = 0.16176471f * h;
			
			// The LCD runs from two lcdWidths left of centre to one right, leaving room for the
			// heart on its right.
			lcd.layout((int)(centerx - 2.0f*lcdWidth), (int)(centery - lcdHeight/2.0f), (int)(centerx + lcdWidth), (int)(centery + lcdHeight/2.0f));
			// Heart square side is 35% of lcdHeight, placed 5 px right of the LCD and 5 px below
			// its top; both hearts share the box so the red one covers the other.
			int heartHeight = (int)(lcdHeight*0.35);
			int heartWidth = heartHeight;
			
			int heartLeft = (int)(centerx + lcdWidth) + 5;
			int heartTop = (int)(centery - lcdHeight/2.0f) + 5;
			
			heart.layout(heartLeft, heartTop, heartLeft + heartWidth, heartTop + heartHeight);
			heartRed.layout(heartLeft, heartTop, heartLeft + heartWidth, heartTop + heartHeight);
			
			float ppgWidth = 0.29411766f * w;
			float ppgHeight = 0.14705883f * h;
			// For side 340 the graph is 100 wide and 50 high, its top lcdHeight*0.6 (33) below
			// centre.
			ppg.layout((int)(centerx - ppgWidth/2.0f), (int)(centery + lcdHeight/2.0 * 1.2), (int)(centerx + ppgWidth/2.0f), (int)(centery + lcdHeight/2.0f + ppgHeight));
			
			float slWidth = 0.4117647f * w;
			float slHeight = 0.16176471f * h;
			// For side 340 the label is 140 by 55, its bottom lcdHeight/2.6 (about 21) above
			// centre.
			statusLabel.layout((int)(centerx - slWidth/2.0f), (int)(centery - lcdHeight/2.6 - slHeight), (int)(centerx + slWidth/2.0f), (int)(centery - lcdHeight/2.6));
			statusLabel.measure((int) slWidth, (int) slHeight);
		
			// The background fills the full unsnapped bounds.
			background.layout(0,0,r-l,b-t);
			
			
		}
	}
	
	/**
	 * Add order sets drawing order: background lowest, then LCD, hearts, label and graph.
	 */
	void init(Context context){
		statusLabel = new GravityTextView(context);
		statusLabel.setText("");
		statusLabel.setGravity(Gravity.CENTER);
		statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		statusLabel.setTypeface(Typeface.DEFAULT_BOLD);
		statusLabel.setTextColor(Color.rgb(255,167,128));
		
		
		heartAnimation = AnimationUtils.loadAnimation(context, R.anim.heart);
		heartAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				heartRed.setVisibility(View.GONE);
			}
		});
		
		
		background = new ImageView(getContext());
		background.setImageResource(R.drawable.monitor_bg);
		background.setScaleType(ScaleType.FIT_XY);
		addView(background);
		
		lcd = new MonitorViewLCD(context);
		addView(lcd);
		
		heart = new ImageView(getContext());
		heart.setImageResource(R.drawable.heart);
		heart.setScaleType(ScaleType.FIT_XY);
		heart.setTag("heart_button");
		heart.setVisibility(View.VISIBLE);
		
		heartRed = new ImageView(getContext());
		heartRed.setImageResource(R.drawable.heart_red);
		heartRed.setScaleType(ScaleType.FIT_XY);
		heartRed.setTag("heart_button_red");
		heartRed.setVisibility(View.GONE);
		
		
		addView(heart);
		addView(heartRed);
		
		addView(statusLabel);
		
		ppg = new GraphTwo(context);
		addView(ppg);
		
		lcd.setOnTouchListener(launchMeasureListener2);
		ppg.setOnTouchListener(launchMeasureListener2);
	}
	
	private static class GravityTextView extends TextView{

		public GravityTextView(Context context) {
			super(context);
		}
		/**
		 * Takes both arguments unchanged as its measured size, so callers pass plain pixel sizes
		 * rather than MeasureSpec values, as onLayout does.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public MonitorView(Context context) {
		super(context);
		init(context);
	}
	public MonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MonitorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle );
		init(context);
	}
	class ProgressCircle extends View{
		int w = 680;
		int h = 680;
		RectF arcRect = new RectF(0,0,1,1);
		float angle = 180;
		Paint colored = new Paint();
		Paint white;
		public ProgressCircle(Context context) {
			super(context);
			colored.setColor(Color.rgb(7,51,76));
			colored.setAntiAlias(true);
			
			white = new Paint();
			white.setColor(Color.WHITE);
			white.setAntiAlias(true);
		}
		
		public void setPos(float pos){
			// pos is a fraction of a turn: 0.25 gives 90 degrees, anything from 1 up gives 360.
			angle = Math.min(pos*360, 360);
			invalidate();
		}
		
		protected void onLayout(boolean changed, int left, int top, int right, int bottom){
			super.onLayout(changed, left, top, right, bottom);
			w = right-left;
			h = bottom-top;
			colored.setStrokeWidth(1);
			white.setStrokeWidth(1);
			// Margin is 118/680 of the width in integer division: width 680 gives 118, width 340
			// gives 59.
			float m = w*118/680;
			arcRect = new RectF(m,m,w-m,h-m);
		}
		
		protected void onDraw(Canvas canvas){
			// Android angles run clockwise from three o'clock, so -90 is the top: the coloured
			// wedge covers angle degrees ending at the top, the white one the remaining 360-angle
			// from the top on; with angle 90 the coloured part spans nine to twelve o'clock.
			canvas.drawArc(arcRect, -90-angle,   angle, true, colored);
			canvas.drawArc(arcRect, -90, 360-angle, true, white);
		}
	}
	
	static class MyImageView extends ImageView{
		public MyImageView(Context context) {
			super(context);
		}
		public boolean opaque = false;
		
		public boolean isOpaque(){
			// Reports the opaque field, false unless set.
			return opaque;
		}
	}
	
}
