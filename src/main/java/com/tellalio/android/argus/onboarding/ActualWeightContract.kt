package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile

/**
 * MVP pair of the current-weight step.
 */
interface ActualWeightContract {

    interface View {
        val nextButton: android.view.View

        fun setWeightValue(userProfile: UserProfile)

        fun updateRadioButtons(unitsType: UnitsType)

        fun initBackArrow()

        fun showAlertDialog(message: String)

        fun callNextIntent(unitsType: UnitsType)

        fun setRadioButtonColor(kgColor: Int, lbsColor: Int)

        fun updateWeightValue(weight: Double, unitsType: UnitsType)

        fun setupRadioCheckedListener()
    }

    interface Presenter {
        fun onCreate()

        fun onNextClick(weightValue: String, isKGSelected: Boolean)

        fun onUnitChanged(unitsType: UnitsType, weightValue: String)

        fun onResume()

        fun onDestroy()
    }
}
