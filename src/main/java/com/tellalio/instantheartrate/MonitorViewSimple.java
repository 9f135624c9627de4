/*
 * A round control that stacks a progress wedge, an ImageView showing an offscreen composite
 * bitmap, a digit display and a graph. Touches map to one of four buttons (top, right, bottom,
 * left) by testing a top-edge band in rotated coordinates. A press selects the button and notifies
 * the listener; a release calls onRelease and then onClick and clears the selection.
 * updateMainView repaints the button images and labels only when the selection or the labels
 * change, and repaints the wedge and overlay when progress changes.
 */
package com.tellalio.instantheartrate;

import com.tellalio.android.common.graph.GraphTwo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MonitorViewSimple extends ViewGroup {
	public GraphTwo ppg;
	public ProgressCircle progressCircle;
	public MonitorViewLCD lcd;
	TextView statusLabel;
	public MonitorViewLabels labels;
	
	Bitmap bitmap_all;
	Bitmap bitmap_tb;	
	Bitmap bitmap_lr;	
	Bitmap bitmap_lcd;
	ImageView mainView;
	Bitmap monitorBitmap;
	Canvas monitorCanvas;
	
	int monitorWidth = 10;
	int monitorHeight = 10;
	int lastUpdateButton = -1;
	private float progress = 0.f;
	private float drawnProgress = -1.f;
	int currentDownButton = 0;
	int selectedButton = 0;
	
	static final int BUTTON_1 = 1;
	static final int BUTTON_2 = 2;
	static final int BUTTON_3 = 3;
	static final int BUTTON_4 = 4;
	
	public static interface MonitorViewListener {
		public void onPress(int bid);
		public void onRelease(int bid);
		public void onClick(int bid);		
	}
	
	MonitorViewListener listener;
	
	public void setListener(MonitorViewListener l) {
		this.listener = l;
	}
	
	public MonitorViewSimple(Context context) {		
		super(context);
		init(context);
	}

	public MonitorViewSimple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MonitorViewSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * The redraw is not forced, so only the wedge and overlay layers repaint, and only if the
	 * value moved.
	 */
	public void setProgress(float t) {
		progress = t;
		progressCircle.setPos(t);
		updateMainView(false);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			int w = (int)(r-l);
			int h = (int)(b-t);
			
			final float ratiow = 200.f/680.f;
			final float ratioh = 100.f/680.f;
			final float ratiolrh = 70.f/680.f;
			final float ratiolrv = 110.f/680.f;
			
			int centerx = w / 2;
			int centery = h / 2;
			
			mainView.layout(0, 0, w, h);
			progressCircle.layout(0, 0, w, h);
			reloadCacheBitmap(w, h);
			
			float lw = ratiolrh * w;
			float lh = ratiolrv * h;
			// The digit display spans from two units left of centre to one right. At 680×680 that
			// is x 200 to 410 and y 285 to 395.
			lcd.layout((int)(centerx - lw*2), (int)(centery - lh/2), (int)(centerx + lw), (int)(centery + lh/2));
			
			float pw = ratiow * w;
			float ph = ratioh * h;
			ppg.layout((int)(centerx - pw / 2), 
					   (int)(centery + lh / 2 * 1.2), 
					   (int)(centerx + pw / 2), 
					   (int)(centery + lh / 2 + ph));
		}
		
		
	}
	
	/**
	 * The composite bitmap is rebuilt only when the size changes. The old bitmap is recycled, the
	 * new one is handed to the ImageView, the labels are rescaled, and a forced redraw fills it.
	 */
	void reloadCacheBitmap(int w, int h) {
		if (monitorWidth != w || monitorHeight != h) {
			monitorWidth = w;
			monitorHeight = h;
			
			if (monitorCanvas != null)
				monitorCanvas = null;
			if (monitorBitmap != null)
				monitorBitmap.recycle();
			
			monitorBitmap = Bitmap.createBitmap(monitorWidth, monitorHeight, Bitmap.Config.ARGB_8888);
			monitorCanvas = new Canvas(monitorBitmap);
			mainView.setImageBitmap(monitorBitmap);
			labels.setSize(w, h);
			updateMainView(true);
		}
	}
	
	void init(Context context) {
		
		statusLabel = new TextView(context);
		
		progressCircle = new ProgressCircle(context);
		this.addView(progressCircle);
		
		labels = new MonitorViewLabels(context);
		mainView = new ImageView(context);
		// monitorWidth and monitorHeight already start at 10, so this call changes nothing. The
		// bitmap is first created by the first layout to a different size.
		reloadCacheBitmap(10, 10);
		this.addView(mainView);
		
		lcd = new MonitorViewLCD(context);
		this.addView(lcd);
		
		ppg = new GraphTwo(context);		
		this.addView(ppg);
	}
	
	class ProgressCircle extends View {
		int w = 680;
		int h = 680;
		
		RectF arcRect = new RectF(0, 0, 1, 1);
		float angle = 60;
		Paint colored, white;
		
	    public ProgressCircle(Context c) {
            super(c);
            
            colored = new Paint();
            colored.setColor(Color.rgb(0x07, 0x33, 0x4c));
            colored.setAntiAlias(true);
            
            white = new Paint();
            white.setColor(0xffffffff);
            white.setAntiAlias(true);
            
	    }
	    
	    /**
	     * For example, 0.25 gives 90 degrees, and anything from 1 up is capped at a full turn.
	     */
	    public void setPos(float pos) {
	    	this.angle = Math.min(pos * 360.f, 360.f);
	    }
	    
        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            w = right-left;
            h = bottom-top;
            
			colored.setStrokeWidth(1.f);
			white.setStrokeWidth(1.f);
			
			float m = w*118/680;            
            arcRect = new RectF(m,m, w-m,h-m);
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            // The coloured wedge ends at the top and extends anticlockwise by angle; the white
            // wedge fills the rest. At 90 degrees the coloured part is the upper-left quarter.
            canvas.drawArc(arcRect, -90-angle, angle, true, colored);
            canvas.drawArc(arcRect, -90, 360-angle, true, white);
        }

        @Override
        public void draw(Canvas canvas) {
	        canvas.drawArc(arcRect, -90-angle, angle, true, colored);
	        canvas.drawArc(arcRect, -90, 360-angle, true, white);
        }

	  }

	
	// A button is a trapezoid band along the top edge; other buttons are tested with rotated coordinates.
	boolean isButtonTouched(float x, float y) {
		final double W = 680.0;
		
		double w = getWidth();
		double h = getHeight();

		double yFrom = 25.0*h/W;
		double yTo   = yFrom + (165.0*h/W); 
		
		if (y < yFrom || y > yTo)
			return false;
		
		// Keeping x between y and w−y narrows the band by y on each side, giving slanted 45°
		// edges. At y = 100 on a 680 px view, x must lie between 100 and 580.
		if (x < y || x > w-y)
			return false;

		return true;
	}
	
	void updateMainView(boolean force) {

		long t1_start = System.nanoTime();
		
		
		// Erasing the bitmap wipes every layer, so after this block force is set and the wedge and
		// overlay are redrawn too.
		if (force || lastUpdateButton != selectedButton || labels.needsUpdate) {
			monitorBitmap.eraseColor(0);
			
			int w = bitmap_all.getWidth();
			int h = bitmap_all.getHeight();
			// Selection 0 draws the whole base image. Each button swaps in half of an alternate
			// image on its own side, scaled from source size to monitor size: top and bottom
			// halves come from bitmap_tb, left and right halves from bitmap_lr.
			switch (selectedButton) {
				case 0:
					monitorCanvas.drawBitmap(bitmap_all, new Rect(0, 0, w, h), new Rect(0, 0, monitorWidth, monitorHeight), null);
					break;
				case BUTTON_1:
					monitorCanvas.drawBitmap(bitmap_tb, new Rect(0, 0, w, h/2), new Rect(0, 0, monitorWidth, monitorHeight/2), null);
					monitorCanvas.drawBitmap(bitmap_all, new Rect(0, h/2, w, h), new Rect(0, monitorHeight/2, monitorWidth, monitorHeight), null);
					break;
				case BUTTON_2:
					monitorCanvas.drawBitmap(bitmap_all, new Rect(0, 0, w/2, h), new Rect(0, 0, monitorWidth/2, monitorHeight), null);
					monitorCanvas.drawBitmap(bitmap_lr, new Rect(w/2, 0, w, h), new Rect(monitorWidth/2, 0, monitorWidth, monitorHeight), null);
					break;
				case BUTTON_3:
					monitorCanvas.drawBitmap(bitmap_all, new Rect(0, 0, w, h/2), new Rect(0, 0, monitorWidth, monitorHeight/2), null);
					monitorCanvas.drawBitmap(bitmap_tb, new Rect(0, h/2, w, h), new Rect(0, monitorHeight/2, monitorWidth, monitorHeight), null);
					break;
				case BUTTON_4:
					monitorCanvas.drawBitmap(bitmap_lr, new Rect(0, 0, w/2, h), new Rect(0, 0, monitorWidth/2, monitorHeight), null);
					monitorCanvas.drawBitmap(bitmap_all, new Rect(w/2, 0, w, h), new Rect(monitorWidth/2, 0, monitorWidth, monitorHeight), null);
					break;
				default:
					break;
			}
			lastUpdateButton = selectedButton;
			
			labels.draw(monitorCanvas);
			
			force = true;
		}
		
		if (force || drawnProgress != (float)progress) {
			progressCircle.draw(monitorCanvas);
			drawnProgress = (float)progress;
			
			int lcdw = bitmap_lcd.getWidth();
			int lcdh = bitmap_lcd.getHeight();
			monitorCanvas.drawBitmap(bitmap_lcd, new Rect(0, 0, lcdw, lcdh), new Rect(0, 0, monitorWidth, monitorHeight), null);
		}
		mainView.invalidate();
		
		long t1_end = System.nanoTime();
		long updateTime = t1_end - t1_start;
		

	}
	
	void onPress(int bid) {
		if (listener != null)
			listener.onPress(bid);
	}
	
	void onRelease(int bid) {
		if (listener != null)
			listener.onRelease(bid);
		if (listener != null)
			listener.onClick(bid);
	}
	
	
	void setSelectedButton(int id) {
		if (id != selectedButton && id <= BUTTON_4) {
			selectedButton = id;
			labels.setSelectedButton(id);
			updateMainView(false);
		}
	}
	
	
    @Override  
    public boolean onTouchEvent(MotionEvent event) {
    	// Only a down touch on a button records and selects it, and moves are ignored. A release
    	// therefore reports the button first pressed, whatever lies under the finger.
    	int id = getTouchedButton(event.getX(), event.getY());    
    	if (event.getAction() == MotionEvent.ACTION_DOWN && id != 0) {    		
    		currentDownButton = id;
    		onPress(currentDownButton);
    		setSelectedButton(id);
    		
    	}

    	if (event.getAction() == MotionEvent.ACTION_UP) {
    			if (currentDownButton != 0)
    				onRelease(currentDownButton);
    			currentDownButton = 0;
    			setSelectedButton(0);
    	}	
    			
		return true;
    }
    
    private int getTouchedButton(float x, float y) {
    	// Each rotated test brings one side's band to the top. For a touch at (650, 340) in a
    	// 680×680 view, only the (y, w−x) test passes, so BUTTON_2 is returned.
    	return 	isButtonTouched(x, y) ? 
    			BUTTON_1 : 
    			isButtonTouched(x, getHeight()-y) ? BUTTON_3 :
    				isButtonTouched(y, getWidth()-x) ? BUTTON_2 :
    					isButtonTouched(y, x) ? BUTTON_4 : 0;
    }
}
