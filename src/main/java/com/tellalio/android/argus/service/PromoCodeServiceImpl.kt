/*
 * Keeps one promo code in private preferences until it can be checked, and checks codes by POSTing
 * them to the server's validate endpoint. validateCachedPromoCode reads the stored code, validates
 * it with zero coordinates and no override, and removes it only after success. validatePromoCode
 * runs the request on the io scheduler and delivers on the main thread, turning other API errors
 * into APIServerException.
 */
package com.tellalio.android.argus.service

import android.content.Context
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.APIServerException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.io.InputStream

class PromoCodeServiceImpl : PromoCodeService {

    /**
     * A later call overwrites the earlier code, so only one is kept.
     */
    override fun cachePromoCode(promoCode: String, context: Context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(CACHED_PROMO_CODE, promoCode).apply()
    }

    override fun validateCachedPromoCode(context: Context): Completable {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // With no stored code, this completes at once without a network call.
        val promoCode = preferences.getString(CACHED_PROMO_CODE, null) ?: return Completable.complete()
        // On failure the code stays stored, so a later call tries it again.
        return validatePromoCode(promoCode, 0.0, 0.0, false)
            .doOnSuccess { preferences.edit().remove(CACHED_PROMO_CODE).apply() }
            .ignoreElement()
    }

    override fun validatePromoCode(promoCode: String, lat: Double, lon: Double, override: Boolean): Single<PromoCodeServiceResponse> =
        Single.fromCallable {
            try {
                API.getInstance().callRequest(ValidatePromoCodeRequest(promoCode, lat, lon, override))
            } catch (e: APIServerException) {
                throw e
            } catch (e: APIException) {
                throw APIServerException(e.message)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private class ValidatePromoCodeRequest(
        private val code: String, private val lat: Double, private val lon: Double, private val override: Boolean
    ) : AbstractAPIRequest<PromoCodeServiceResponse>("POST") {

        override fun getEncodedPath() = "v2/promocodes/validate"

        // Every parameter is sent as a string, e.g. latitude 0.0 becomes "0.0" and override false
        // becomes "false".
        override fun getHttpParameters() = mapOf(
            "code" to code, "latitude" to lat.toString(), "longitude" to lon.toString(), "override" to override.toString()
        )

        // A body with a non-null error field becomes an APIServerException carrying that text and
        // the productId, or an empty string when productId is absent or null. Otherwise the whole
        // tree maps to the response, with unknown fields ignored.
        override fun parseResponse(inputStream: InputStream): PromoCodeServiceResponse {
            try {
                val node = sharedObjectMapper.readTree(inputStream)
                if (node.hasNonNull("error")) {
                    throw APIServerException(node.get("error").asText(), node.path("productId").asText(""))
                }
                return sharedObjectMapper.treeToValue(node, PromoCodeServiceResponse::class.java)
            } catch (e: IOException) {
                throw APIException(e)
            }
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "PromoCodeService"
        private const val CACHED_PROMO_CODE = "cachedPromoCode"
    }
}
