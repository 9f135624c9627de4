/*
 * Measures heart rate for the app widget ids carried in the launching intent and writes each good
 * reading into those widgets. onCreate either finishes at once or builds a transparent full-screen
 * layout holding a one-pixel VideoView. It hands that view to a HeartBeat that reports back to
 * this activity through BeatListener, then starts it. Only onBeat reacts, pushing "HR: n" to every
 * widget id. A touch anywhere or onPause stops the measurement.
 */
package com.tellalio.instantheartrate.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.VideoView;

import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.dsp.BeatListener;
import com.tellalio.instantheartrate.dsp.HeartBeat;
import com.tellalio.instantheartrate.util.Log;

public class WidgetActivity extends Activity implements BeatListener
{
    private AppWidgetManager appWidgetManager;
    private int[] widgetIds;
    private HeartBeat hb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	Log.e("!! Activity");
	// Without the widget id array there is nothing to update, so the activity closes before any
	// camera work begins.
	if (getIntent() == null || !getIntent().hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
	{
	    finish();
	}
	else
	{
	    init();
	}
    }

    @Override
    protected void onPause()
    {
	super.onPause();

	// hb stays null when onCreate finished early, so the check keeps stop from being called on it.
	if (hb != null)
	    hb.stop();
    }

    private void init()
    {
	appWidgetManager = AppWidgetManager.getInstance(this);
	widgetIds = getIntent().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

	RelativeLayout main = new RelativeLayout(getApplicationContext());
	main.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	main.setBackgroundColor(Color.TRANSPARENT);
	main.setOnTouchListener(new View.OnTouchListener()
	{
	    @Override
	    public boolean onTouch(View v, MotionEvent event)
	    {
		// init assigns hb in the same main-thread pass that attaches this listener, so hb is set
		// before any touch is delivered.
		hb.stop();
		finish();

		return false;
	    }
	});

	VideoView video = new VideoView(getApplicationContext());
	// A 1x1 view keeps it in the layout while barely visible, and it is the view HeartBeat is
	// built on.
	video.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
	main.addView(video);
	setContentView(main);

	hb = new HeartBeat(video, this);
	hb.setBPMListener(this);
	hb.start();
    }

    private void setValue(String value)
    {
	// Each id gets a fresh RemoteViews with the same text; for value "72" every widget shows "HR:
	// 72".
	for (int id : widgetIds)
	{
	    RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget);
	    remoteViews.setTextViewText(R.id.widget_text, "HR: " + value);

	    appWidgetManager.updateAppWidget(id, remoteViews);
	}
    }

    private void setValue(int value)
    {
	setValue(String.valueOf(value));
    }

    @Override
    public void onValidRR(long time, int rr)
    {
    }

    @Override
    public void onValidatedRR(long time, int rr)
    {
    }

    @Override
    public void onBeat(int hr, int quality)
    {
	// Readings with quality below 5 are dropped: (hr 80, quality 4) leaves the widgets unchanged,
	// while (80, 5) shows "HR: 80".
	if (quality >= 5)
	{
	    setValue(hr);
	}
    }

    @Override
    public void onSample(long t, long originalTimestamp, float sample, float sampleOrig)
    {
    }

    @Override
    public void onHBStart()
    {
    }

    @Override
    public void onHBStop()
    {
    }

    @Override
    public void onHBError()
    {
    }

    @Override
    public void onCameraError(Exception e, Camera.Parameters c)
    {
    }
}
