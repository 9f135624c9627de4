/*
 * Shows a full-screen intro once per activity. Pressing start hides the intro, runs the registered
 * callback and saves a flag in the activity's private preferences, after which shouldShow returns
 * false. setIntroCallback has to be called before the button is pressed.
 */
package com.tellalio.instantheartrate;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public class IntroManager {

    private static final String EXTRA_SHOWN = "IntroWasShown";
    private IntroCallback callback;

    public IntroManager(final View fullScreen, final Activity act) {
        if (shouldShow(act)) {
            fullScreen.setVisibility(View.VISIBLE);
            Button start = (Button)fullScreen.findViewById(R.id.intro_start);

            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fullScreen.setVisibility(View.GONE);
                    // The flag is written only after the callback returns, so if the callback
                    // throws, the intro will show again next time.
                    callback.closeWindow();

                    wasShown(act);
                }
            });

        }
    }

    public static boolean shouldShow(Activity act) {
        // A null activity gives false, and only the key's presence counts, not the boolean stored
        // under it.
        return (act != null) && !act.getPreferences(Activity.MODE_PRIVATE).contains(EXTRA_SHOWN);
    }

    public void setIntroCallback(IntroCallback callback) {
        this.callback = callback;
    }

    private void wasShown(Activity act) {
        act.getPreferences(Activity.MODE_PRIVATE).edit().putBoolean(EXTRA_SHOWN, true).commit();
    }

    public interface IntroCallback {
        void closeWindow();
    }
}
