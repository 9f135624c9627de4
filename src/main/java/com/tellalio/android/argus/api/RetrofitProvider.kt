/*
 * Holds two lazily built Retrofit instances that differ only in base URL. Each gets its own OkHttp
 * client from API.getInstance().createBuilder() with BodyErrorInterceptor appended, plus RxJava2
 * call adapters and Gson conversion.
 */
package com.tellalio.android.argus.api

import androidx.annotation.VisibleForTesting
import com.tellalio.android.argus.api.interceptors.BodyErrorInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {

  /** logger tag */
  private const val LOG_TAG = "RetrofitProvider"

  /**
   * Built once, on first access, through Kotlin's synchronized lazy; later reads reuse the same
   * instance and client.
   */
  val RETROFIT: Retrofit by lazy {
    val client: OkHttpClient.Builder = API.getInstance()
        .createBuilder()
    addBodyErrorInterceptor(client)

    Retrofit.Builder()
        .baseUrl("https://api.backend.example/")
        .client(client.build())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
  }

  val TEST_2_RETROFIT: Retrofit by lazy {
    val client: OkHttpClient.Builder = API.getInstance()
        .createBuilder()
    addBodyErrorInterceptor(client)

    Retrofit.Builder()
        .baseUrl("https://test.backend.example/")
        .client(client.build())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
  }


  /**
   * Appends to the application interceptor list, so it runs after any interceptors the builder
   * already holds.
   */
  @VisibleForTesting
  internal fun addBodyErrorInterceptor(client: OkHttpClient.Builder) {
    client.interceptors()
        .add(
          BodyErrorInterceptor()
        )
  }
}
