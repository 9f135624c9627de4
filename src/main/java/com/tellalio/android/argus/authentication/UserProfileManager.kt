package com.tellalio.android.argus.authentication

import com.tellalio.android.argus.api.model.UserProfile

/** Holds the profile of the signed-in user as the settings screen last loaded it. */
object UserProfileManager {
    @Volatile
    private var loggedUserProfile: UserProfile? = null

    @JvmStatic
    fun setLoggedUserProfile(profile: UserProfile) {
        loggedUserProfile = profile
    }

    @JvmStatic
    fun getLoggedUserProfile(): UserProfile? = loggedUserProfile
}
