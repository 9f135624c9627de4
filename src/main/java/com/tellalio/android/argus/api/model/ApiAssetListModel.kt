package com.tellalio.android.argus.api.model

import androidx.annotation.Keep

/** An asset's subscriptions as the server lists them. */
@Keep
data class ApiAssetListModel(val subscriptions: List<Subscription>?) {

    @Keep
    data class Subscription(val name: String, val activated: Boolean?)
}
