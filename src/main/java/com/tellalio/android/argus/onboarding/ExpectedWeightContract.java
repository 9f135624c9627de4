/*
 * Declares what the goal-weight screen and its presenter call on each other. The presenter drives
 * dialogs, unit buttons and navigation on the view, and the view reports lifecycle events, unit
 * switches and the next tap with the typed text.
 */
package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UnitsType;

/**
 * MVP pair of the goal-weight step.
 */
public interface ExpectedWeightContract {

    interface View {
        android.view.View getNextButton();

        void showAlertDialog(String message);

        /** One of ExpectedWeightPresenter's CLASS_ codes. */
        void callNextIntent(int classIntent);

        void initBackArrow();

        void setWeightValue(Float weightValue);

        void updateWeightValue(String weightValue, UnitsType unitsType);

        void setRadioButtonColor(int kgColor, int lbsColor);

        void updateRadioButtons(UnitsType unitsType);

        void setupRadioCheckedListener();
    }

    interface Presenter {
        void onCreate();

        void onResume();

        void onDestroy();

        /**
         * isKGSelected tells the presenter which unit the typed value is in.
         */
        void onNextClick(String weightValue, boolean isKGSelected);

        void onUnitChanged(UnitsType unitsType, String weightValue);
    }
}
