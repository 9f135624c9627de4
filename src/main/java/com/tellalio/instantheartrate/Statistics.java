/*
 * Keeps static counters of successful measurements, persisted in AppParams.preferences across
 * sessions, so AppParams.preferences must be set before any method here. startSession loads the
 * stored total. markSuccesfullUsage counts only after markMeasureStart. endSession writes the
 * total back and increments a stored session counter. A persisted flag also records whether the
 * rating dialog was shown.
 */
package com.tellalio.instantheartrate;

import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

public class Statistics {
    public static int successfullUsages=0;
    /**
     * Not persisted, so it starts at 0 in each process.
     */
    public static int successfullUsagesThisSession=0;
    private static boolean measurmentRunning;

    public static void startSession() {
        SharedPreferences prefs = AppParams.preferences;
        successfullUsages = prefs.getInt("successfullUsages", successfullUsages);
    }

    public static int getSessionCount() {
        SharedPreferences prefs = AppParams.preferences;
        return prefs.getInt("sessionCounter", 0);
    }

    public static void endSession() {
        SharedPreferences.Editor editor = AppParams.preferences.edit();
        // Read-modify-write on the stored counter: a stored 4 becomes 5.
        editor.putInt("sessionCounter", getSessionCount() + 1);
        editor.putInt("successfullUsages", successfullUsages);
        // commit writes synchronously and returns only after the write completes.
        editor.commit();//save
    }
    
    public static void markSuccesfullUsage() {
    	if(measurmentRunning){
    		successfullUsages ++;
    		successfullUsagesThisSession ++;
    		FlurryAgent.logEvent("bpmSuccess");// Log Event
    	}
    }

    public static void markMeasureStart() {
        measurmentRunning = true;
    }
    
    public static void markRateDialogShowed() {
        SharedPreferences.Editor editor = AppParams.preferences.edit();
        editor.putBoolean("rateDialogShowed", true);
        editor.commit();
    }

    public static boolean wasRateDialogShowed() {    	
        return AppParams.preferences.getBoolean("rateDialogShowed", false);//check if we already showed the dialog
    }
}
