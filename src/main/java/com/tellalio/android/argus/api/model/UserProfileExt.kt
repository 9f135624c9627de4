package com.tellalio.android.argus.api.model

/** A profile the server gave out to a signed-in user carries its id. */
fun UserProfile.isLoggedIn(): Boolean = id != null
