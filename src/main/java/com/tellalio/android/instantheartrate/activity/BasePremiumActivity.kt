package com.tellalio.android.instantheartrate.activity

import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * Base of the premium offer screens: knows whether the user is premium, and disposes the
 * subscriptions handed to it when the screen is destroyed.
 */
open class BasePremiumActivity : DisposableActivity() {
    var isPremium: Boolean = false
}
