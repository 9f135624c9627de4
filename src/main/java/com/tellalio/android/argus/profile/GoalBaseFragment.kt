package com.tellalio.android.argus.profile

import com.tellalio.android.argus.utils.framework.DisposableFragment

/**
 * A page of the goals screen ([ProfileGoalsActivity]): [refresh] shows the stored goal each time the
 * page comes to the front, [saveGoal] stores the goal shown.
 */
open class GoalBaseFragment : DisposableFragment() {

    override fun onResume() {
        super.onResume()
        refresh()
    }

    open fun saveGoal() {
    }

    open fun refresh() {
    }
}
