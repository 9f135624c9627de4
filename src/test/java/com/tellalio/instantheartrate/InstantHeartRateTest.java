/*
 * Measures on the InstantHeartRate screen by feeding synthetic preview frames whose brightness
 * follows a 72 bpm sine. It then checks the result returned to an ACTION_VIEW caller and the
 * result saved to history for a plain intent. Each test gets a fresh StubServer whose URL is
 * stored as server_uri before measure builds the activity. measure runs the intro if needed, fires
 * the surface callbacks, then feeds frames and advances the main looper in step.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.instantheartrate.storage.TestResult;
import com.tellalio.instantheartrate.storage.TestResultDatabaseHelper;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import stubserver.StubServer;

/** The measuring screen, with frames whose brightness pulses at 72 bpm fed as the camera would. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tellalio.instantheartrate.dsp")
public class InstantHeartRateTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_uri", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the screen, opens the camera on its preview surface and feeds seconds of frames. */
    static InstantHeartRate measure(Intent intent, int seconds) {
        ActivityController<InstantHeartRate> controller = Robolectric.buildActivity(InstantHeartRate.class, intent).setup();
        InstantHeartRate activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        if (IntroManager.shouldShow(activity)) { // first run: the intro's start button starts measuring
            activity.findViewById(R.id.intro_start).performClick();
        }
        // Each surface callback is called by hand so the activity opens the camera on its preview
        // surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(activity.mainViewGroup.previewSurface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The buffer is a 4:2:0 layout: a 176×144 luma plane of 25344 bytes plus half as much
        // chroma, 38016 bytes in all; only the luma plane is filled.
        byte[] frame = new byte[176 * 144 * 3 / 2];
        // A frame is sent every 33 ms, about 30 per second, until the time is up or the activity
        // finishes. After the first second, the loop also stops once hb is no longer running; the
        // first second is fed regardless.
        for (long t = 0; t < seconds * 1000L && !activity.isFinishing() && (t < 1000 || activity.hb.isRunning()); t += 33) {
            // Luma swings between 130 and 170 around 150. One period at 72 bpm is 60000/72 ≈ 833
            // ms, about 25 frames. As a signed Java byte, 150 is stored as -106.
            byte luma = (byte) (150 + 20 * Math.sin(2 * Math.PI * 72 / 60000.0 * t));
            java.util.Arrays.fill(frame, 0, 176 * 144, luma);
            activity.hb.onPreviewFrame(frame, null);
            // Advancing the looper by the same 33 ms keeps posted timers in step with the frame
            // times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
        return activity;
    }

    @Test
    public void externalCallerGetsTheMeasuredHeartRate() {
        // 30 seconds is only an upper bound, since the loop ends as soon as the activity finishes.
        InstantHeartRate activity = measure(new Intent(Intent.ACTION_VIEW), 30);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(72, shadowOf(activity).getResultIntent().getIntExtra("HEARTRATE", 0), 2);
    }

    @Test
    public void completedMeasurementIsSavedToHistoryAndShownOnTheTimeline() {
        InstantHeartRate activity = measure(new Intent(), 30);

        // For a plain intent, the finished measurement switches to view 3, adds exactly one
        // history entry within 2 of 72 and leaves hb stopped.
        assertEquals(3, activity.mainViewGroup.getLoadedView());
        List<TestResult> history = TestResultDatabaseHelper.getTestResults();
        assertEquals(1, history.size());
        assertEquals(72, history.get(0).result, 2);
        assertFalse(activity.hb.isRunning());
    }
}
