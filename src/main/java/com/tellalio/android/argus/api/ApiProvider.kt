/*
 * Creates each backend API interface through Retrofit on the shared RETROFIT instance the first
 * time it is accessed, then reuses it. Kotlin's lazy is synchronized by default, so even
 * concurrent first accesses create only one proxy per API.
 */
package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.apis.AssetsApi
import com.tellalio.android.argus.api.apis.AuthenticationApi
import com.tellalio.android.argus.api.apis.DeleteAccountApi
import com.tellalio.android.argus.api.apis.PremiumApi
import com.tellalio.android.argus.education.api.EduLibApi

/** The Retrofit APIs of the backend, made once on [RetrofitProvider.RETROFIT]. */
object ApiProvider {

    val PREMIUM_API: PremiumApi by lazy { RetrofitProvider.RETROFIT.create(PremiumApi::class.java) }

    val ASSETS_API: AssetsApi by lazy { RetrofitProvider.RETROFIT.create(AssetsApi::class.java) }

    val EDUCATION_LIBRARY_API: EduLibApi by lazy { RetrofitProvider.RETROFIT.create(EduLibApi::class.java) }

    val AUTH_API: AuthenticationApi by lazy { RetrofitProvider.RETROFIT.create(AuthenticationApi::class.java) }

    val ACCOUNT_DELETE_API: DeleteAccountApi by lazy { RetrofitProvider.RETROFIT.create(DeleteAccountApi::class.java) }
}
