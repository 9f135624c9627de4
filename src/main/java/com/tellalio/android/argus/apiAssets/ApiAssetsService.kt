/*
 * Fetches the asset list from the assets API and reduces it to whether a subscription named
 * "coaching" is activated. Default routes both through a single AssetsApi held in its companion,
 * so every instance shares it; the Boolean it returns comes from mapping requestAssets.
 */
package com.tellalio.android.argus.apiAssets

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.AssetsApi
import com.tellalio.android.argus.api.model.ApiAssetListModel
import com.tellalio.android.argus.api.model.isLoggedIn
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.Single

interface ApiAssetsService {

  fun requestAssets(): Single<ApiAssetListModel>

  fun determineHasCoachingPremium(): Single<Boolean>


  /**
   * The profile repository defaults to UserProfileRepositoryImpl when none is passed.
   */
  class Default constructor(private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()) :
    ApiAssetsService {

    override fun requestAssets(): Single<ApiAssetListModel> {
      return api.getCoachingPremiumAsset()
    }

    @Suppress("UNCHECKED_CAST")
    override fun determineHasCoachingPremium(): Single<Boolean> {
      Log.d(LOG_TAG, "determineHasCoachingPremium")
      userProfileRepository.user
          .ioSingle()
          .subscribe({
            if (it.isLoggedIn()) {
              Log.d(LOG_TAG, "${it.email}logged user")

              requestAssets().map { model ->
                val optionalSubscription = model.subscriptions
                    ?.find { subscription ->
                      "coaching" == subscription.name
                    }

                return@map Single.just(optionalSubscription?.activated ?: false)
              }
              }else{
                Single.just(false)
            }
          }, logOnError)
          .dispose()



      // The name match is exact and case-sensitive: a "coaching" entry with activated true yields
      // true, while a null subscription list or no matching entry yields false.
      return requestAssets().map { model ->
          val optionalSubscription = model.subscriptions
              ?.find { subscription ->
                "coaching" == subscription.name
              }

          return@map optionalSubscription?.activated ?: false
        }
    }

    companion object {

      /** logger tag */
      private const val LOG_TAG = "ApiAssetsService"

      /** assets api */
      val api: AssetsApi = ApiProvider.ASSETS_API
    }
  }
}
