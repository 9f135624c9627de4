/*
 * Records a fixed number of accelerometer readings while holding a wake lock, and reports
 * progress, completion or failure to an AccelerometerTestListener. startSampling creates a new
 * wake lock and sensor listener, registers with the first accelerometer found, and can arm a Timer
 * that fails the run after a delay. Whichever of the sample limit or the timer comes first
 * releases the wake lock, unregisters the listener and reports the result. The wake lock,
 * listener, timer and sample counter are instance fields that each startSampling call overwrites,
 * so stop and fail act on the most recent run.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.tellalio.instantheartrate.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class Accelerometer {

    private static final String LOG_TAG = "Accelerometer";

    private WakeLock wakeLock;
    /**
     * Tracks whether wakeLock is held, because releasing an unheld WakeLock throws. It is set only
     * after acquire succeeds and cleared only after release succeeds.
     */
    private boolean haveWakeLock = false;
    private Context context;
    private Timer timeoutTimer;
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener;
    private AccelerometerTestListener testListener;
    /**
     * Counts every sensor event of the current run, including the one that completes it.
     */
    private int sampleCount;

    public Accelerometer(Context c) {
        context = c;
        sensorManager = getSensorManager();
    }

    /**
     * amount is the number of sensor events to count, and screenWakeLockType is a PowerManager
     * wake lock level. failAfter is a timeout in milliseconds, and zero or less disables it. If no
     * accelerometer exists, onTestFailed is called and then false is returned.
     */
    public boolean startSampling(final long amount, final AccelerometerTestListener listener, int screenWakeLockType, long failAfter) {
        final ArrayList<long[]> samples = new ArrayList<long[]>();
        // Shared by the sensor callback and the Timer thread, which is why it is atomic.
        final AtomicBoolean finished = new AtomicBoolean(false);
        Log.i(LOG_TAG, "startSampling");
        testListener = listener;
        sampleCount = 0;
        wakeLock = initWakeLock(screenWakeLockType);
        acquireWakeLock(wakeLock);

        sensorEventListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                sampleCount++;
                // Only the first amount-1 events are stored, and the amount-th event ends the run,
                // so amount 100 yields 99 samples. Events that arrive after that also take the
                // else branch.
                if (sampleCount < amount) {
                    // Each sample is {wall-clock ms, x, y, z}, with each axis scaled by
                    // SAMPLE_MULTIPLIER and truncated to long. For example, 0.5 becomes 50000, and
                    // digits past the fifth decimal are dropped.
                    long[] data = new long[]{
                            System.currentTimeMillis(),
                            (long)(event.values[0]*Config.SAMPLE_MULTIPLIER),
                            (long)(event.values[1]*Config.SAMPLE_MULTIPLIER),
                            (long)(event.values[2]*Config.SAMPLE_MULTIPLIER)
                    };
                    samples.add(data);
                    testListener.onNewData(data);
                } else {
                    // Only the first of completion and timeout reports a result.
                    if (!finished.compareAndSet(false, true)) {
                        return;
                    }
                    timeoutTimer.cancel();
                    end(this);
                    testListener.onTestCompleted(samples);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        if (!registerListener(sensorManager, sensorEventListener)) {
            Log.e(LOG_TAG, "Could not register SensorEventListener");
            end(sensorEventListener);
            testListener.onTestFailed();
            return false;
        } else {
            testListener.onTestStarted();
            if (failAfter > 0) {
                timeoutTimer = new Timer();
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!finished.compareAndSet(false, true)) {
                            return;
                        }
                        end(sensorEventListener);
                        testListener.onTestFailed();
                    }
                }, failAfter);
            }
            return true;
        }
    }

    /**
     * Releases the current run's wake lock and listener, then cancels the timer. The catch absorbs
     * the NullPointerException raised when no timer was ever created.
     */
    public void stop(){
        Log.i(LOG_TAG, "stop");
        try {
            end(sensorEventListener);
            timeoutTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports failure to the current listener before stop, so that callback runs while the sensor
     * listener and wake lock are still held.
     */
    public void fail() {
        Log.i(LOG_TAG, "fail");
        testListener.onTestFailed();
        stop();
    }

    /**
     * Releases the wake lock before unregistering. A release failure is caught, so the listener is
     * still unregistered.
     */
    private void end(SensorEventListener sensorEventListener) {
        Log.i(LOG_TAG, "end");
        try {
            releaseWakeLock(wakeLock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseListener(sensorManager, sensorEventListener);
    }

    private void acquireWakeLock(WakeLock wakeLock) {
        if (haveWakeLock) {
            releaseWakeLock(wakeLock);
        }
        try {
            wakeLock.acquire();
            haveWakeLock = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void releaseWakeLock(WakeLock wakeLock) {
        if (haveWakeLock) {
            try {
                wakeLock.release();
                haveWakeLock = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private WakeLock initWakeLock(int FLAG) {
        Log.i(LOG_TAG, "initWakeLock");
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(FLAG, "AccelerometerTest");
    }

    private SensorManager getSensorManager() {
        Log.i(LOG_TAG, "getSensorManager");
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }



    /**
     * Registers with the first accelerometer in the list at the fastest rate, and returns false
     * when the device lists none.
     */
    private boolean registerListener(SensorManager sensorManager,SensorEventListener sensorEventListener) {
        Log.i(LOG_TAG, "registerListener");
        List<Sensor> accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (accelerometers.size() > 0) {
            sensorManager.registerListener(sensorEventListener, accelerometers.get(0), SensorManager.SENSOR_DELAY_FASTEST);
            return true;
        } else {
            Log.e(LOG_TAG, "No sensors found");
            return false;
        }
    }

    private void releaseListener(SensorManager sensorManager, SensorEventListener sensorEventListener) {
        Log.i(LOG_TAG, "releaseListener");
        sensorManager.unregisterListener(sensorEventListener);
    }
}
