/*
 * A custom view group over a rounded-rectangle background. It creates its own four children in
 * code: a note text field, a label, a bpm text and a close button. It positions them by hand in
 * onLayout. The children are public fields, so callers can set the bpm text, read the note or
 * attach a click listener to the close button.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class RoundedViewGroup extends ViewGroup {

	public EditText note;
	public TextView label;
	public TextView bpm;
	public ImageButton closeButton;
	public RoundedViewGroup(Context context) {
		super(context);
		setBackgroundResource(R.drawable.rounded_rect);
		note = new EditText(context);
		note.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		note.setBackgroundColor(0xFF000000);
		note.setTextColor(0xFFCCCCCC);
		addView(note);
		
		label = new TextView(context);
		label.setText("Heart rate: ");
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		addView(label);
		
		bpm = new TextView(context);
		bpm.setText("123");
		bpm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		addView(bpm);
		
		closeButton = new ImageButton(context);
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeButton.setBackgroundResource(R.drawable.button_cross_white);
		addView(closeButton);
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int bw = Utils.dp2px(44);
		int bh = Utils.dp2px(0);
		int blank = Utils.dp2px(15);
		int label_h = Utils.dp2px(20);
		int edit_h = Utils.dp2px(40);
		note.layout(blank, blank + label_h + blank, w - blank, blank + label_h
				+ blank + edit_h);
		label.layout(blank, blank, w / 2, blank + label_h);
		bpm.layout(w / 2, blank, w - blank, blank + label_h);
		closeButton.layout(w-bw, 0, w, bw);
		// The int overload is ImageView's image alpha on a 0–255 scale, so 100 is about 39 percent
		// opacity.
		closeButton.setAlpha(100);
	}

	public void showKeyboard()
	{
		// First requests the keyboard for the note implicitly, then with SHOW_FORCED, so it
		// appears even when the implicit request is not honoured.
		InputMethodManager imgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imgr.showSoftInput(note,InputMethodManager.SHOW_IMPLICIT);
		imgr.showSoftInput(note,InputMethodManager.SHOW_FORCED);
	}
	
}
