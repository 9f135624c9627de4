/*
 * Pairs the view and presenter roles of a level setup screen. The presenter handles creation,
 * destruction, radio changes and Next. The view moves on with a UserProfile that may be null.
 */
package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.api.model.UserProfile

interface LevelSetUpContract {

    interface View {
        fun callNextIntent(userProfile: UserProfile?)

        fun initBackArrow()

        fun radioCheckedListener()

    }

    interface Presenter {
        fun onNextClick()

        fun onCreate()

        fun onDestroy()

        fun onRadioButtonCheckChange(checkedId: Int)

    }
}
