package com.tellalio.android.argus.common

import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * The base of the app's screens: an activity that disposes its subscriptions when destroyed.
 */
open class BaseCommonActivity : DisposableActivity()
