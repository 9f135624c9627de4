/*
 * Runs the two-phase accelerometer test as a dialog-sized activity. It first samples with the
 * screen held on, then asks the user to turn the screen off and samples again under a partial wake
 * lock. A screen broadcast receiver starts the second phase and watches for the screen coming back
 * on, which aborts it. Both sample lists are then sent through Uploader and a closing message is
 * shown. Callbacks can arrive off the main thread, for example from the timeout Timer, so every
 * view change goes through runOnUiThread.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.util.Log;

import java.util.ArrayList;

public class Test extends Activity  {

    private static final String LOG_TAG = "AccelerometerTest";
    private TextView instructions;
    private ProgressBar progress;
    private Accelerometer accelerometer;
    /**
     * True only between the first phase completing and the next screen-off broadcast, so that
     * broadcast alone starts the second phase.
     */
    private boolean waitingForScreenOff = false;
    /**
     * Updated by the screen receiver and read by the second phase to detect the screen being
     * turned back on.
     */
    private boolean isScreenOn = true;
    private Vibrator vibrator;
    /**
     * Stays null until the first phase completes, and onStop relies on that.
     */
    private ArrayList<long[]> data_on;
    private ArrayList<long[]> data_off;
    private Button abort;
    private boolean receiversRegistered = false;
    private int progressMax = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accelerometer_test_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        instructions = (TextView)findViewById(R.id.accelerometerTest_instruction);
        progress = (ProgressBar)findViewById(R.id.accelerometerTest_progress);
        abort = (Button)findViewById(R.id.accelerometerTest_cancel);

        // The maximum is 100 + 100 + 100 = 300. The bar gains 10 at start and 1 per stored sample,
        // about 208 in a full run. showTestEnd then adds the whole maximum so the bar ends full.
        progressMax = (Config.SAMPLES_SCREEN_OFF + Config.SAMPLES_SCREEN_ON + 100);
        progress.setMax(progressMax);

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        accelerometer = new Accelerometer(getApplicationContext());

        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTest();
            }
        });
        // The rest of the flow is driven by listener callbacks and the screen receiver.
        testScreenOn();
    }

    private void testScreenOn() {
        Log.i(LOG_TAG, "testScreenOn");
        increaseProgress(10);
        // Keeps the screen on while 100 events are counted, with a 10 s timeout. A timeout or a
        // missing sensor goes straight to the closing message without uploading.
        accelerometer.startSampling(Config.SAMPLES_SCREEN_ON, new AccelerometerTestListener() {

            @Override
            public void onTestStarted() {
                Log.i(LOG_TAG, "- onTestStarted");
            }

            @Override
            public void onTestFailed() {
                Log.i(LOG_TAG, "- onTestFailed");
                showTestEnd();
            }

            @Override
            public void onTestCompleted(ArrayList<long[]> samples) {
                Log.i(LOG_TAG, "- onTestCompleted");
                data_on = samples;
                requestScreenOff();
            }

            @Override
            public void onNewData(long[] data) {
                Log.i(LOG_TAG, "- onNewData");
                increaseProgress(1);
            }
        }, PowerManager.FULL_WAKE_LOCK, Config.TIMEOUT_SCREEN_ON);
    }

    private void requestScreenOff() {
        Log.i(LOG_TAG, "requestScreenOff");
        setInstructions(getString(R.string.accelerometerTest_turnOff));
        waitingForScreenOff = true;
        registerScreenReceivers();
    }

    private void testScreenOff() {
        Log.i(LOG_TAG, "testScreenOff");
        waitingForScreenOff = false;
        accelerometer.startSampling(Config.SAMPLES_SCREEN_OFF, new AccelerometerTestListener() {

            @Override
            public void onTestStarted() {
                Log.i(LOG_TAG, "- onTestStarted");
                setInstructions(getString(R.string.accelerometerTest_gathering));
            }

            @Override
            public void onTestFailed() {
                Log.i(LOG_TAG, "- onTestFailed");
                removeScreenReceivers();
                // A failed second phase still publishes the first phase's data, paired with an
                // empty off-screen list.
                data_off = new ArrayList<long[]>();
                vibrator.vibrate(1000L);
                publish();
            }

            @Override
            public void onTestCompleted(ArrayList<long[]> samples) {
                Log.i(LOG_TAG, "- onTestCompleted");
                removeScreenReceivers();
                data_off = samples;
                vibrator.vibrate(1000L);
                publish();
            }

            @Override
            public void onNewData(long[] data) {
                Log.i(LOG_TAG, "- onNewData");
                // The screen came back on during the second phase. fail() first runs this
                // listener's onTestFailed, which publishes, and then the closing message is shown
                // again.
                if (isScreenOn) {
                    accelerometer.fail();
                    removeScreenReceivers();
                    showTestEnd();
                }
                increaseProgress(1);
            }
        }, PowerManager.PARTIAL_WAKE_LOCK, Config.TIMEOUT_SCREEN_OFF);
    }

    /**
     * Uploader.publish sends on its own thread, so the closing message appears without waiting for
     * the upload.
     */
    private void publish() {
        Log.i(LOG_TAG, "publish");
        setInstructions(getString(R.string.accelerometerTest_publishing));
        Uploader uploader = new Uploader();
        String data = uploader.compilePublish(data_on, data_off);
        Log.i(LOG_TAG, data);
        uploader.publish(data, "sensor");
        showTestEnd();
    }

    private void showTestEnd() {
        Log.i(LOG_TAG, "showTestEnd");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                increaseProgress(progressMax);
                setInstructions(getString(R.string.accelerometerTest_thankYou));
                abort.setText(R.string.accelerometerTest_close);
                // Replaces the click handler with another that also calls endTest, so only the
                // button label changes.
                abort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endTest();
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop of the activity ends the whole test and marks it as launched, so the invitation
        // is not offered again. A stop caused by turning the screen off after the first round does not.
        if (data_on == null || ((PowerManager)getSystemService(POWER_SERVICE)).isScreenOn()) {
            endTest();
        }
    }

    private void setInstructions(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instructions.setText(text);
            }
        });
    }

    private void increaseProgress(final int howMuch) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.incrementProgressBy(howMuch);
            }
        });
    }
    /**
     * Registered once per action. waitingForScreenOff makes only a screen-off after the first
     * phase start sampling.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i(LOG_TAG, "screenOff");
                isScreenOn = false;
                if (waitingForScreenOff) {
                    testScreenOff();
                }
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i(LOG_TAG, "screenOn");
                isScreenOn = true;
            }
        }
    };

    /**
     * Marks the invitation as handled so TestInvite does not offer the test again, whether the run
     * finished or was cancelled.
     */
    private void endTest() {
        Log.i(LOG_TAG, "endTest");
        removeScreenReceivers();
        accelerometer.stop();
        Config.get(getApplicationContext()).setHasLaunched(true);
        finish();
    }

    private void registerScreenReceivers() {
        Log.i(LOG_TAG, "registerScreenReceivers");
        Intent i = registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        if (i == null) {
            Log.e(LOG_TAG, "Could not register ACTION_SCREEN_OFF receiver");
        }
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        if (i == null) {
            Log.e(LOG_TAG, "Could not register ACTION_SCREEN_ON receiver");
        }
        receiversRegistered = true;
    }

    /**
     * One unregisterReceiver call drops both filters of the shared receiver. The catch absorbs the
     * exception Android raises for a receiver that is not registered, as on repeat calls.
     */
    private void removeScreenReceivers() {
        Log.i(LOG_TAG, "removeScreenReceivers");
        if (receiversRegistered) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(LOG_TAG, "Receivers not registered");
        }
    }
}
