package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.ApiAssetListModel
import io.reactivex.Single
import retrofit2.http.GET

interface AssetsApi {

    /** The signed-in user's subscriptions, among them "coaching". */
    @GET("v2/assets/com.fitnessbuddy.coaching")
    fun getCoachingPremiumAsset(): Single<ApiAssetListModel>
}
