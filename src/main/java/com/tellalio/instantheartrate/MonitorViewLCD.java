/*
 * Shows a two-digit reading in a single right-aligned TextView, using a font loaded from the app
 * assets. On each layout the text view is resized and its text size rescaled so the digits fill
 * the view's height. setDim switches between the full text color and the translucent text color,
 * and only when the state actually changes.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class MonitorViewLCD extends ViewGroup {
	TextView lcd;
	TextView lcdBack;
	Typeface lcdFont;
	int colorOn = Color.argb(255, 233, 233, 233);
	int colorDim = Color.argb(255*70/100, 233, 233, 233);
	int colorBack = Color.argb(255*10/100, 255, 255, 255);

	public MonitorViewLCD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MonitorViewLCD(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MonitorViewLCD(Context context) {
		super(context);
		init();
	}

	void init() {
		lcdFont = Typeface.createFromAsset(getContext().getAssets(), "font/TextMeOne-Regular.ttf");		
		lcd = new TextView(getContext());
		lcd.setTypeface(lcdFont);
		lcd.setText("00");
		lcd.setTextSize(50f);
		lcd.setTextColor(colorOn);
		lcd.setGravity(Gravity.RIGHT);
		this.addView(lcd);
	}

	@Override
	protected void onLayout(boolean change, int l, int t, int r, int b) {
		final float ratiol = 0.30f;
		final float ratiof = 1.28f;
		
		// The text view starts above the view by 30% of the height, and its pixel text size is
		// 1.28 times the height. For example, a view 100 px tall lays the text from y = -30 to 100
		// with a 128 px font.
		lcd.layout(0, -(int)((b-t)*ratiol), r-l, b-t);
		lcd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(b-t)*ratiof);
	}
	
	boolean isDim = false;
	
	public void setDim(boolean b) {
		if (b != isDim) {
			isDim = b;
			lcd.setTextColor(b ? colorDim : colorOn);		
		}	
	}
	
	public void blink(int msec) {
	}
}
