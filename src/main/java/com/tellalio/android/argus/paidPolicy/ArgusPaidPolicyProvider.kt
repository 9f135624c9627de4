/*
 * Grants full access when either premium status or the inherited paid-version flag allows it.
 */
package com.tellalio.android.argus.paidPolicy

import android.content.Context
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider

class ArgusPaidPolicyProvider(context: Context) : PaidFeaturesPolicyProvider(context) {

    /**
     * Reads both values fresh on every call, so a change in profile premium status shows on the
     * next check.
     */
    fun hasFullAccess(): Boolean {
        val premium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
        val paidVersion = isPaidVersion
        return premium || paidVersion
    }

    companion object {

        fun from(context: Context) = ArgusPaidPolicyProvider(context)
    }
}
