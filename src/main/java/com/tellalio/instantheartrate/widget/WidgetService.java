/*
 * Runs the heart rate measurement as a started service for the widget ids in the start intent,
 * writing each beat's rate into those widgets. onStart sets the static RUNNING flag and builds a
 * VideoView that is never attached to a window, laid out by hand. It replaces any earlier
 * HeartBeat with a new one bound to that view and this listener, and starts it 200 ms later
 * through a Handler. onDestroy clears RUNNING and stops the measurement. Any exception in onStart
 * stops the service.
 */
package com.tellalio.instantheartrate.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.VideoView;

import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.dsp.BeatListener;
import com.tellalio.instantheartrate.dsp.HeartBeat;
import com.tellalio.instantheartrate.util.Log;

public class WidgetService extends Service implements BeatListener
{
    private AppWidgetManager appWidgetManager;
    private int[] widgetIds;
    private HeartBeat hb;

    static boolean RUNNING = false;

    @Override
    public void onStart(Intent intent, int startId)
    {
	try
	{
	    RUNNING = true;
	    appWidgetManager = AppWidgetManager.getInstance(this);
	    widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

	    final Handler h = new Handler();
	    Log.e("!! WIDGET HERE");
	    VideoView v = new VideoView(this);
	    // With no window to lay it out, the view is given a 100x100 size directly.
	    v.layout(0, 0, 100, 100);
	    v.invalidate();

	    Runnable start = new Runnable()
	    {
		@Override
		public void run()
		{
		    hb.start();
		}
	    };

	    // A repeated start would otherwise leave the earlier HeartBeat running next to the new
	    // one.
	    if (hb != null)
	    {
		hb.stop();
	    }
	    hb = new HeartBeat(v, this);
	    hb.setBPMListener(this);
	    // The Handler was created on the thread running onStart, so the delayed start also runs on
	    // that thread.
	    h.postDelayed(start, 200);

	    Runnable blub = new Runnable()
	    {
		@Override
		public void run()
		{
		    if (RUNNING)
		    {
			setValue(1337);
			h.postDelayed(this, 100);
		    }
		}
	    };
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    stopSelf();
	}
    }

    @Override
    public void onDestroy()
    {
	RUNNING = false;
	// hb is unset when onStart failed early
	if (hb != null)
	{
	    hb.stop();
	}
	super.onDestroy();
    }

    private void setValue(String value)
    {
	// widgetIds holds whatever the most recent start intent carried.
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
    public IBinder onBind(Intent intent)
    {
	// Returning null means clients cannot bind, so the service only works when started.
	return null;
    }

    @Override
    public void onBeat(int hr, int quality)
    {
	// Unlike the activity, every beat is shown whatever its quality.
	setValue(hr);
    }

    @Override
    public void onCameraError(Exception e, Camera.Parameters p)
    {
    }

    @Override
    public void onHBError()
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
    public void onSample(long timestamp, long originalTimestamp, float sample, float sampleOriginal)
    {
    }

    @Override
    public void onValidRR(long time, int rr)
    {
    }

    @Override
    public void onValidatedRR(long time, int rr)
    {
    }

}
