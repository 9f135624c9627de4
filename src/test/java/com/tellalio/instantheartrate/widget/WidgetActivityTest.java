/*
 * Creates a widget through Robolectric's AppWidgetManager shadow and starts WidgetActivity for
 * that widget id. It then fires the preview surface's created callbacks itself and feeds about ten
 * seconds of synthetic frames straight into the activity's private hb object. The main looper
 * advances 33 ms per frame, and at the end the test reads the text the widget shows. The dsp
 * package is listed as instrumented so Robolectric loads those classes through its own class
 * loader.
 */
package com.tellalio.instantheartrate.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.dsp.HeartBeat;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/** The widget's measurement: frames pulsing at 72 bpm end up as "HR: 72" in the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tellalio.instantheartrate.dsp")
public class WidgetActivityTest {
    /**
     * createWidget needs a provider class to register the widget against, and an empty one is
     * enough.
     */
    public static class Provider extends AppWidgetProvider {
    }

    @Test
    public void widgetShowsTheMeasuredHeartRate() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(widgets).createWidget(Provider.class, R.layout.widget);
        WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id})).setup().get();
        // The preview is found as the first child of the first child of the content frame, so this
        // depends on WidgetActivity's layout putting the SurfaceView there.
        SurfaceView preview = (SurfaceView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // No real surface is ever created in a test, so surfaceCreated is called by hand on every
        // callback the activity registered.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // hb is private, so reflection reads it anew on each frame.
        Field hb = WidgetActivity.class.getDeclaredField("hb");
        hb.setAccessible(true);
        // A 4:2:0 frame of 176 by 144 pixels: 25344 luma bytes plus half as many chroma bytes,
        // 38016 in all.
        byte[] frame = new byte[176 * 144 * 3 / 2];
        // Steps of 33 ms, about 30 frames a second, from 0 up to 9999 ms give 304 frames.
        for (long t = 0; t < 10000; t += 33) {
            // Only the luma plane is filled. Its level is 150 plus 20 times a sine of 72 cycles
            // per 60000 ms. A period is about 833 ms, so the level is 150 at t = 0 and about 170
            // at t = 208.
            Arrays.fill(frame, 0, 176 * 144, (byte) (150 + 20 * Math.sin(2 * Math.PI * 72 / 60000.0 * t)));
            ((HeartBeat) hb.get(activity)).onPreviewFrame(frame, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }

        String shown = ((TextView) shadowOf(widgets).getViewFor(id)).getText().toString();
        // Any value from 70 to 74 passes, which allows a small estimation error. The failure
        // message shows the text that was actually shown.
        assertTrue(shown, shown.matches("HR: 7[0-4]"));
    }
}
