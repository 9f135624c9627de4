package com.tellalio.android.argus.service

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Single

/** Promo and provider codes: server validation, and a code kept until the user signs in. */
interface PromoCodeService {
    fun cachePromoCode(promoCode: String, context: Context)

    /** Validates the cached code for the session now held; the cache is cleared once the server accepted it. */
    fun validateCachedPromoCode(context: Context): Completable

    /** Fails with an APIServerException carrying the server's error code. */
    fun validatePromoCode(promoCode: String, lat: Double, lon: Double, override: Boolean): Single<PromoCodeServiceResponse>
}
