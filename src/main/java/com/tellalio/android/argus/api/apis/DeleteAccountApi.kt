/*
 * Declares the call that deletes the current user's account, emitting one parsed response.
 */
package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.AccountDeleteResponse
import io.reactivex.Single
import retrofit2.http.DELETE

interface DeleteAccountApi {

  @DELETE("/v2/users/me")
  fun deleteAccount(): Single<AccountDeleteResponse>
}
