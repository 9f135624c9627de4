package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.utils.UiUtils

/**
 * The base of the weight and calorie setup screens.
 */
open class BaseOnboardingActivity : BaseCommonActivity() {

    fun setupFullscreen() {
        UiUtils.setupFullscreen(this)
    }
}
