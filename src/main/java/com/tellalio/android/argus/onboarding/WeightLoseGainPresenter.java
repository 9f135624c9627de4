/*
 * Drives the speed screen. onCreate shows the options at once from stored values and the
 * placeholder profile, then shows them again when the retriever delivers the real profile, whose
 * unit decides between kilograms and pounds. Each check writes the chosen speed in kilograms, and
 * onNextClick passes on whichever profile is held at that moment.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.units_converts.PoundUnitsConverter;

/**
 * Weekly weight change: option n is n * 0.25 kg or n * 0.5 lb; the choice is stored in kilograms
 * under "calorie_weekly_change".
 */
public class WeightLoseGainPresenter implements WeightLoseGainContract.Presenter {

    static final String WEEKLY_CHANGE = "calorie_weekly_change";
    private static final int[] OPTIONS = {R.id.radio_button_lose_weight1, R.id.radio_button_lose_weight2,
            R.id.radio_button_lose_weight3, R.id.radio_button_lose_weight4};

    private final Context context;
    private final WeightLoseGainContract.View view;
    private final SharedPreferences sharedPreferences;
    private final UserProfileRetriever retriever;
    /**
     * A blank profile lets showOptions and onRadioButtonCheckChange run before the retrieval
     * answers, using its default weight and unit.
     */
    private UserProfile userProfile = new UserProfile();

    public WeightLoseGainPresenter(Context context, WeightLoseGainContract.View view, SharedPreferences sharedPreferences,
                                   UserProfileRetriever retriever) {
        this.context = context;
        this.view = view;
        this.sharedPreferences = sharedPreferences;
        this.retriever = retriever;
    }

    @Override
    public void onCreate() {
        view.initBackArrow();
        retriever.setRetrieveListener(profile -> {
            userProfile = profile;
            showOptions();
        });
        retriever.retrieveCurrentProfile();
        showOptions();
        view.radioCheckedListener();
    }

    private void showOptions() {
        // When nothing is stored, the start falls back to the profile's weight, the goal to the
        // start, and the speed to 0.5 kg.
        float start = sharedPreferences.getFloat(ExpectedWeightPresenter.ACTUAL_WEIGHT, (float) userProfile.getWeightOrDefault());
        float goal = sharedPreferences.getFloat(ExpectedWeightPresenter.GOAL_WEIGHT, start);
        float selectedKg = sharedPreferences.getFloat(WEEKLY_CHANGE, 0.5f);
        UnitsType units = userProfile.getUnitsOrDefault();
        if (units == UnitsType.METRIC) {
            view.setKGRadioButtonValues(selectedKg, start, goal, units);
        } else {
            PoundUnitsConverter converter = new PoundUnitsConverter();
            // Rounds to the nearest half pound: a converted 1.2 gives round(2.4) = 2, which is
            // shown as 1.0.
            float selectedLbs = Math.round(converter.convertFromSIUnits(selectedKg) * 2) / 2f;
            view.setLBSRadioButtonValues(selectedLbs, (float) converter.convertFromSIUnits(start),
                    (float) converter.convertFromSIUnits(goal), units);
        }
    }

    @Override
    public void onRadioButtonCheckChange(int checkedId) {
        // Ids that are not in OPTIONS store nothing.
        view.updateRadioText(checkedId);
        for (int i = 0; i < OPTIONS.length; i++) {
            if (OPTIONS[i] == checkedId) {
                // The unit is read at the tap: the third option (i = 2) stores 0.75 kg for metric,
                // or otherwise 1.5 lb converted to kilograms.
                float kg = userProfile.getUnitsOrDefault() == UnitsType.METRIC
                        ? 0.25f * (i + 1) : (float) new PoundUnitsConverter().convertToSIUnits(0.5f * (i + 1));
                sharedPreferences.edit().putFloat(WEEKLY_CHANGE, kg).apply();
            }
        }
    }

    @Override
    public void onNextClick() {
        view.callNextIntent(userProfile);
    }
}
