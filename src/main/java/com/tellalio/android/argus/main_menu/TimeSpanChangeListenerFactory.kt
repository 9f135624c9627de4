/*
 * A single check, isOpen, decides both whether a span switch may go ahead and how the span's
 * button is drawn. It re-reads the span type, the build flag and the premium status on every call.
 * A locked span is blocked by returning false after the upgrade dialog is shown, and a completed
 * change needs no further work.
 */
package com.tellalio.android.argus.main_menu

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener
import com.tellalio.android.argus.utils.span_range.SpanType
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController
import hell.views.Checkable

/**
 * Makes the time-span listener of the insights statistics. Day and week are open to everyone;
 * month and year need the paid version or premium, and the free version prompts to upgrade to
 * the paid app's store page instead of switching.
 */
class TimeSpanChangeListenerFactory private constructor(private val paidPackage: String) {

    /**
     * Each call returns a new listener that uses the factory's package name.
     */
    fun create(resources: Resources): OnTimeSpanRangeChangedListener = UpgradePromptingListener(resources, paidPackage)

    private class UpgradePromptingListener(val resources: Resources, val paidPackage: String) :
        OnTimeSpanRangeChangedListener {

        // A null controller counts as open. For a free build and a non-premium user, MONTH is
        // locked and WEEK is open.
        private fun isOpen(activity: Activity, controller: TimeSpanRangeController?): Boolean =
            controller == null || controller.spanType == SpanType.DAY || controller.spanType == SpanType.WEEK
                    || PaidFeaturesPolicyProvider.from(activity).isPaidVersion
                    || PremiumStatus.isPremium(UserProfile.getPremiumStatus())

        override fun shouldChangeTimeSpanRangeController(activity: Activity, fragment: Fragment, controller: TimeSpanRangeController?): Boolean {
            if (isOpen(activity, controller)) return true
            // The dialog is shown and false is returned at once, so the span stays unchanged
            // whatever the user picks.
            AlertDialog.Builder(activity)
                .setMessage(resources.getString(R.string.time_span_upgrade_prompt))
                .setPositiveButton(resources.getString(R.string.upgrade)) { _, _ ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$paidPackage")))
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            return false
        }

        override fun onChangeTimeSpanRangeController(activity: Activity, fragment: Fragment, controller: TimeSpanRangeController?) {}

        /** A locked span shows faded. */
        override fun setupTimeSpanRangeViewForController(activity: Activity, fragment: Fragment, controller: TimeSpanRangeController?, view: Checkable) {
            (view as? View)?.alpha = if (isOpen(activity, controller)) 1f else 0.5f
        }
    }

    companion object {
        /**
         * The only way to build the factory, since the constructor is private. JvmStatic makes it
         * callable as a static method from Java.
         */
        @JvmStatic
        fun promptingUpgradeTo(paidPackage: String) = TimeSpanChangeListenerFactory(paidPackage)
    }
}
