package com.tellalio.android.argus.calories.common

import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity

/**
 * A screen that shows one fragment at a time in its layout's activity_with_fragment_container.
 */
open class BaseFragmentActivity : BaseCommonActivity() {

    /** Shows the fragment in place of the one shown before. */
    fun push(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_with_fragment_container, fragment)
            .commit()
    }
}
