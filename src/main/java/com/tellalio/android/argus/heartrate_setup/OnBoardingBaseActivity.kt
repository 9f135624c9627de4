package com.tellalio.android.argus.heartrate_setup

import com.tellalio.android.argus.common.BaseCommonActivity

/**
 * The base of the first-run screens; a caller may hand the list of screens still to show under
 * ON_BOARDING_ACTIVITIES.
 */
open class OnBoardingBaseActivity : BaseCommonActivity() {
    companion object {
        const val ON_BOARDING_ACTIVITIES = "ON_BOARDING_ACTIVITIES"
    }
}
