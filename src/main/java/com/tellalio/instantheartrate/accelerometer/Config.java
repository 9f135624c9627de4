/*
 * Holds fixed tuning values for the accelerometer test. It also wraps one private
 * SharedPreferences file, shared across the process, that counts launches and records whether the
 * test invitation was handled.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

    private static final String PREF = "Tellalio_IHR_Accelerometer_Pref";
    private static final String PREF_NUMBER_OF_LAUNCHES = "number_of_launches";
    private static final String PREF_HAS_LAUNCHED = "has_launched";

    /**
     * TestInvite only increments the launch count on its first 5 start calls, and the server is
     * asked from the sixth call on.
     */
    public static final int LAUNCH_DELAY = 5;
    public static final int SAMPLES_SCREEN_ON = 100;
    public static final int SAMPLES_SCREEN_OFF = 100;
    public static final int SAMPLES_TO_UPLOAD = 3;
    public static final boolean TEST_MODE = false;
    /**
     * Sensor floats are multiplied by this before being stored as longs, and divided by it again
     * when packed for upload.
     */
    public static final float SAMPLE_MULTIPLIER = 100000;
    /**
     * The format placeholders are filled in order with device, OS release, manufacturer and
     * package name by Uploader.check.
     */
    public static final String URL_CHECK = "http://www.devicestats.example/api/devicestats/check?type=sensor&device=%s&os_version=%s&manufacturer=%s&client_id=%s";
    public static final String URL_UPLOAD = "http://www.devicestats.example/api/devicestats";
    /**
     * Timeouts in milliseconds: 10 s for the screen-on phase and 30 s for the screen-off phase.
     */
    public static final int TIMEOUT_SCREEN_ON = 1000*10;
    public static final int TIMEOUT_SCREEN_OFF = 1000*30;

    private static SharedPreferences pref;
    private static SharedPreferences.Editor prefEditor;
    private static Config config;

    private Config(Context c) {
        pref = c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        prefEditor = pref.edit();
    }

    /**
     * The first context passed creates the instance and sets the static preference fields. Later
     * calls return that instance and ignore their argument.
     */
    public static Config get(Context context) {
        if (config == null) {
            config = new Config(context);
        }
        return config;
    }

    public int getLaunchCount() {
        return pref.getInt(PREF_NUMBER_OF_LAUNCHES, 0);
    }

    public void increaseLaunchCount() {
        prefEditor.putInt(PREF_NUMBER_OF_LAUNCHES, getLaunchCount() + 1).commit();
    }

    public void resetLaunchCount() {
        prefEditor.putInt(PREF_NUMBER_OF_LAUNCHES, 0).commit();
    }

    public boolean getHasLaunched() {
        return pref.getBoolean(PREF_HAS_LAUNCHED, false);
    }

    public void setHasLaunched(boolean b) {
        prefEditor.putBoolean(PREF_HAS_LAUNCHED, b).commit();
    }

    public void reset() {
        prefEditor.clear().commit();
    }
}
