package com.tellalio.android.argus.api.apis;

import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.http.GET;

public interface PremiumApi {

    /** The signed-in user's premium status (the same asset as PremiumStatusRequest reads). */
    @GET("v2/assets/com.fitnessbuddy.premium")
    Single<ResponseBody> getPremiumStatus();
}
