/*
 * Declares the calls between the weight-change speed screen and its presenter.
 */
package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * MVP pair of the weight-change speed step.
 */
public interface WeightLoseGainContract {

    interface View {
        android.view.View getNextButton();

        void callNextIntent(UserProfile userProfile);

        void initBackArrow();

        void radioCheckedListener();

        void updateRadioText(int checkedId);

        /**
         * The presenter calls this one with kilograms for metric profiles, and
         * setLBSRadioButtonValues with pounds otherwise; only one of the pair is called per
         * update.
         */
        void setKGRadioButtonValues(Float selectedWeight, Float startWeight, Float goalWeight, UnitsType unitsType);

        void setLBSRadioButtonValues(Float selectedWeight, Float startWeight, Float goalWeight, UnitsType unitsType);
    }

    interface Presenter {
        void onCreate();

        void onNextClick();

        void onRadioButtonCheckChange(int checkedId);
    }
}
