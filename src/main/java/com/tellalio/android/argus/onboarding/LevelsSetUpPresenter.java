/*
 * Stores the chosen activity level as an index and hands on to the next step. onCreate wires the
 * back arrow and the radio listener, and after that every check change is written at once.
 */
package com.tellalio.android.argus.onboarding;

import android.content.SharedPreferences;

import com.tellalio.android.argus.R;

/**
 * Activity level: the chosen option's index (0 sedentary to 4 extreme) is stored under
 * "calorie_activity_level".
 */
public class LevelsSetUpPresenter implements LevelSetUpContract.Presenter {

    static final String ACTIVITY_LEVEL = "calorie_activity_level";
    private static final int[] LEVELS = {R.id.radio_button_sedentary, R.id.radio_button_lightly_active,
            R.id.radio_button_active, R.id.radio_button_very_active, R.id.radio_button_extreme};

    private LevelSetUpContract.View view;
    private final SharedPreferences sharedPreferences;

    public LevelsSetUpPresenter(LevelSetUpContract.View view, SharedPreferences sharedPreferences) {
        this.view = view;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void onCreate() {
        view.initBackArrow();
        view.radioCheckedListener();
    }

    @Override
    public void onRadioButtonCheckChange(int checkedId) {
        for (int i = 0; i < LEVELS.length; i++) {
            // An id that is not in LEVELS writes nothing, and the stored index stays as it was;
            // for example, radio_button_active stores 2.
            if (LEVELS[i] == checkedId) {
                sharedPreferences.edit().putInt(ACTIVITY_LEVEL, i).apply();
            }
        }
    }

    @Override
    public void onNextClick() {
        // LevelsSetup ignores the profile, so null is passed.
        view.callNextIntent(null);
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
