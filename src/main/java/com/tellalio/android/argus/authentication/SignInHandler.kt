package com.tellalio.android.argus.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.service.PromoCodeServiceImpl
import com.tellalio.android.argus.utils.Log

/**
 * What follows a successful sign-in: a promo code and a purchase receipt kept while signed out go
 * to the new session, the app's start screen opens in a fresh task and the sign-in screen closes.
 */
open class SignInHandler {

    open fun onSignedIn(activity: Activity) {
        applyKeptWhileSignedOut(activity.applicationContext)
        // By name: the start screen belongs to another part of the app.
        val intent = Intent().setClassName(activity, LAUNCH_ACTIVITY)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    /** The receipt goes first, as a code may need its purchase; each stays kept when the server refuses it. */
    private fun applyKeptWhileSignedOut(context: Context) {
        PremiumPurchaseActivity.uploadPendingReceipt(context)
            .doOnError { Log.e(LOG_TAG, "Pending receipt not uploaded", it) }.onErrorComplete()
            .andThen(PromoCodeServiceImpl().validateCachedPromoCode(context)
                .doOnError { Log.e(LOG_TAG, "Cached promo code not applied", it) }.onErrorComplete())
            .andThen(PremiumStatusHandler().checkAndSetUserStatus())
            .subscribe { _, error -> if (error != null) Log.e(LOG_TAG, "Premium status not refreshed", error) }
    }

    companion object {
        const val LOG_TAG = "SignInHandler"
        const val LAUNCH_ACTIVITY = "com.tellalio.android.argus.main_menu.launch.LaunchActivity"
    }
}
