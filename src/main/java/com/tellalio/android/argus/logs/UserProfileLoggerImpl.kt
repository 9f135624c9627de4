/*
 * Writes the profile's id, units and gender, and the premium flag with its expiry date, as info
 * lines under one tag.
 */
package com.tellalio.android.argus.logs

import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.Log

class UserProfileLoggerImpl : UserProfileLogger {

    override fun logUserProfile(userProfile: UserProfile) {
        Log.i(LOG_TAG, "User ${userProfile.id}: units ${userProfile.units}, gender ${userProfile.gender}")
    }

    override fun logUserPremiumStatus(premiumStatus: PremiumStatus?) {
        // With a null status, the safe call puts the text null in place of the expiry date.
        Log.i(LOG_TAG, "Premium: ${PremiumStatus.isPremium(premiumStatus)}, until ${premiumStatus?.expirationDate}")
    }

    private companion object {
        const val LOG_TAG = "UserProfileLogger"
    }
}
