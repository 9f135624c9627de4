package com.tellalio.android.argus.api.model

/** The user is premium when the premium status kept beside the profile says so; read as a property or a call. */
val UserProfile.isPremium: Boolean
    @JvmName("isPremiumUser") get() = PremiumStatus.isPremium(UserProfile.getPremiumStatus())

fun UserProfile.isPremium(): Boolean = isPremium
