package com.tellalio.android.argus.authentication

import io.reactivex.Single

/** Account lookups of the sign-in screen. */
interface AuthenticationService {
    fun checkIfUserExists(email: String): Single<Boolean>
}
