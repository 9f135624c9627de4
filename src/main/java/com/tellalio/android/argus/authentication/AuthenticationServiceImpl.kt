/*
 * Answers whether an account exists for an email by calling the authentication API and mapping the
 * response to its exists flag.
 */
package com.tellalio.android.argus.authentication

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.AuthenticationApi
import io.reactivex.Single

class AuthenticationServiceImpl : AuthenticationService {

    private val api: AuthenticationApi = ApiProvider.AUTH_API

    override fun checkIfUserExists(email: String): Single<Boolean> {
        return api.getEmailExists(email).map {
            it.exists
        }
    }

}
