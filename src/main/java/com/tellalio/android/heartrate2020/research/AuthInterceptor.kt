/*
 * Adds a bearer Authorization header and a client ID header to each request passing through an
 * OkHttp chain, then forwards the rebuilt request.
 */
package com.tellalio.android.heartrate2020.research

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor : Interceptor {
    /**
     * Evaluated once on first use and reused for every later request.
     */
    val token: String by lazy {
        "xxx"
    }

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val original = chain.request()

        // Request customization: add request headers
        val requestBuilder: Request.Builder = original.newBuilder()
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Client-UUID", "android_id")

        val request: Request = requestBuilder.build()
        return chain.proceed(request)
    }
}
