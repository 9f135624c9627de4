package com.tellalio.android.argus.logs

import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile

/** Writes the signed-in user's profile and premium status to the app's log (for technical support). */
interface UserProfileLogger {
    fun logUserProfile(userProfile: UserProfile)
    fun logUserPremiumStatus(premiumStatus: PremiumStatus?)
}
