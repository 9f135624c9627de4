package com.tellalio.android.heartrate2020.research

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {
    private val BASE_URL: String = "https://api.instantheartrate.com/"

    /**
     * As a network interceptor, it also runs on each redirected request.
     */
    private val httpClient: OkHttpClient.Builder =
        OkHttpClient.Builder().addNetworkInterceptor(
            AuthInterceptor()
        )

    private val builder = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient.build())

    /**
     * Built once, on first access, and shared by all callers.
     */
    val retrofit = builder.build()
}
