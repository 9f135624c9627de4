/*
 * Creates Retrofit service interfaces for the blog and referrals APIs.
 */
package com.tellalio.android.argus.api;

import com.tellalio.android.argus.core.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    public static BlogApi getBlogApi() {
        return getRetrofit().create(BlogApi.class);
    }

    public static ReferralsApi getReferralsAPI() {
        return getRetrofit().create(ReferralsApi.class);
    }

    /**
     * Builds a new Retrofit on each call. It uses the server from BuildConfig, an RxJava 2 call
     * adapter so service methods can return Rx types, Gson for bodies, and the client held by the
     * API singleton, so these calls share that client's setup.
     */
    private static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(BuildConfig.API_SERVER.toString())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(API.getInstance().getClient())
                .build();
    }
}
