/*
 * Keeps the goal weight of the onboarding. onCreate shows a stored goal in the unit on screen and
 * loads the profile, onUnitChanged converts the typed value when the unit switches, and
 * onNextClick validates the goal, stores it in kilograms and picks the next screen. The last
 * chosen unit is kept in unitsType, and the loaded profile in userProfile, which onNextClick falls
 * back on when no actual weight is stored. onDestroy cancels the retrieval and drops the view and
 * context, so no view call may follow it.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.units_converts.PoundUnitsConverter;

import io.reactivex.disposables.Disposable;

import java.text.NumberFormat;

/**
 * Goal weight: stored in kilograms under "calorie_gain_lose_weight". A goal equal to the current
 * weight goes straight to the detailed setup, any other goal first to the speed choice.
 */
public class ExpectedWeightPresenter implements ExpectedWeightContract.Presenter {

    public static final int CLASS_DETAILED_SETUP = 1;
    public static final int CLASS_LOSEGAIN_SETUP = 2;

    static final String GOAL_WEIGHT = "calorie_gain_lose_weight";
    static final String ACTUAL_WEIGHT = "USERS_ACTUAL_WEIGHT";

    private Context context;
    private ExpectedWeightContract.View view;
    private final SharedPreferences sharedPreferences;
    private final UserProfileRetriever retriever;
    private final NumberFormat numberFormat;
    private UnitsType unitsType;
    private UserProfile userProfile;
    private Disposable disposable;

    public ExpectedWeightPresenter(Context context, ExpectedWeightContract.View view, SharedPreferences sharedPreferences,
                                   UserProfileRetriever retriever, NumberFormat numberFormat, UnitsType unitsType) {
        this.context = context;
        this.view = view;
        this.sharedPreferences = sharedPreferences;
        this.retriever = retriever;
        this.numberFormat = numberFormat;
        this.unitsType = unitsType;
    }

    @Override
    public void onCreate() {
        view.initBackArrow();
        // Zero is the default for a missing key, so only a stored positive goal fills the field.
        float goal = sharedPreferences.getFloat(GOAL_WEIGHT, 0);
        if (goal > 0) {
            // Formatting the value and parsing it back gives the field the value rounded the way
            // numberFormat shows it.
            view.setWeightValue(DateUtils.tryParseFloat(numberFormat.format(inShownUnit(goal))));
        }
        retriever.setRetrieveListener(profile -> userProfile = profile);
        disposable = retriever.retrieveCurrentProfile();
    }

    @Override
    public void onResume() {
        view.setupRadioCheckedListener();
    }

    @Override
    public void onNextClick(String weightValue, boolean isKGSelected) {
        Float weight = DateUtils.tryParseFloat(weightValue.trim());
        // Empty, unreadable, zero or negative input stops here with an alert and stores nothing.
        if (weight == null || weight <= 0) {
            view.showAlertDialog(context.getString(R.string.confirm_body_weight));
            return;
        }
        double goalKg = isKGSelected ? weight : new PoundUnitsConverter().convertToSIUnits(weight);
        sharedPreferences.edit().putFloat(GOAL_WEIGHT, (float) goalKg).apply();
        // A stored actual weight wins; if the profile has not arrived yet, the default weight is
        // used.
        double actualKg = sharedPreferences.getFloat(ACTUAL_WEIGHT,
                userProfile != null ? (float) userProfile.getWeightOrDefault() : (float) UserProfile.DEFAULT_WEIGHT);
        // A goal within 0.05 of the actual weight counts as no change: actual 70 and goal 70.03
        // lead to the detailed setup, while goal 65 leads to the speed choice.
        view.callNextIntent(Math.abs(actualKg - goalKg) < 0.05 ? CLASS_DETAILED_SETUP : CLASS_LOSEGAIN_SETUP);
    }

    @Override
    public void onUnitChanged(UnitsType unitsType, String weightValue) {
        this.unitsType = unitsType;
        boolean metric = unitsType == UnitsType.METRIC;
        // The chosen unit's button gets the label color and the other one light grey.
        view.setRadioButtonColor(metric ? R.color.label_color : R.color.light_grey_color,
                metric ? R.color.light_grey_color : R.color.label_color);
        Float weight = DateUtils.tryParseFloat(weightValue.trim());
        // Unreadable text leaves the field as typed, although the unit and colors have already
        // switched.
        if (weight == null) {
            return;
        }
        PoundUnitsConverter converter = new PoundUnitsConverter();
        double converted = metric ? converter.convertToSIUnits(weight) : converter.convertFromSIUnits(weight);
        view.updateWeightValue(numberFormat.format(converted), unitsType);
    }

    private double inShownUnit(float kilograms) {
        return unitsType == UnitsType.IMPERIAL ? new PoundUnitsConverter().convertFromSIUnits(kilograms) : kilograms;
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        view = null;
        context = null;
    }
}
