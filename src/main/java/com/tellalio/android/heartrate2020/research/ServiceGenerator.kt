/*
 * Builds one shared Retrofit instance that reads its base URL from the stored server URI setting.
 * It converts JSON with Gson and sends requests through an OkHttp client carrying the auth
 * interceptor. Every value is set once, on first access to the object, so a later change to the
 * setting does not move the base URL.
 */
package com.tellalio.android.heartrate2020.research

import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {
    // The server URI setting (secret settings) says where uploads go.
    private val BASE_URL: String =
        SecretSettingsPreferences.getInstance(ApplicationContextProvider.getApplicationContext()).serverUri.toString()

    /**
     * As a network interceptor, it adds the headers to each request that actually goes out over
     * the network.
     */
    private val httpClient: OkHttpClient.Builder =
        OkHttpClient.Builder().addNetworkInterceptor(
            AuthInterceptor()
        )

    private val builder = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient.build())

    val retrofit = builder.build()
}
