/*
 * Draws one fixed-height history row with three text views: the beat rate in an upper band, and
 * the date and time side by side in a lower band. onMeasure fixes the row height. onLayout then
 * splits that height into the two bands and scales every font from it, so the text size follows
 * the row height and not the theme.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

public class HistoryViewItem extends FrameLayout {

    public TextView bpm;
    public TextView date;
    public TextView time;

    /**
     * Fonts are set in pixels as these fractions of the row height; a 100 px row gives the rate 45
     * px text and the date and time 25 px.
     */
    final float bpmFontRatio = 0.45f;
    final float dateFontRatio = 0.25f;

    int dateColor = Color.rgb(255, 255, 255);
    int bpmColor = Color.rgb(255, 255, 255);
    int timeColor = Color.rgb(255, 255, 255);


    public HistoryViewItem(Context context) {
        super(context);

        setBackgroundColor(Color.BLACK);

        // init
        bpm = new TextView(context);
        bpm.setGravity(Gravity.RIGHT | Gravity.CENTER);
        addView(bpm);

        date = new TextView(context);
        date.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        date.setText("Oct 17  11:22am");
        addView(date);


        time = new TextView(context);
        time.setGravity(Gravity.RIGHT | Gravity.CENTER);
        time.setText("11:23");
        addView(time);

        bpm.setBackgroundColor(Color.BLACK);
        date.setBackgroundColor(Color.BLACK);
        time.setBackgroundColor(Color.BLACK);

        // AbsListView parameters let the row be returned directly as a list item that fills the
        // list width.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int w = r - l;
        int h = b - t;

        int PAD = Utils.dp2px(3);

        // The rate box is as wide as the row is tall and ends at five eighths of the height; with
        // h = 80 the upper band ends at 50, and the lower band runs from 50 down to h minus the
        // padding.
        bpm.layout(PAD, PAD, h, 5 * h / 8);
        bpm.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * bpmFontRatio);

        // The date takes the left half of the lower band and the time the right half, both split
        // at w / 2.
        date.layout(PAD, 5 * h / 8, w / 2, h - PAD);
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * dateFontRatio);

        time.layout(w / 2, 5 * h / 8, w - PAD, h - PAD);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * dateFontRatio);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width at least 170dp, fixed height of 50dp
        setMeasuredDimension(Math.max(MeasureSpec.getSize(widthMeasureSpec), Utils.dp2px(170)), Utils.dp2px(50));
    }
}
