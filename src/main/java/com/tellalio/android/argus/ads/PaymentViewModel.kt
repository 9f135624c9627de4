package com.tellalio.android.argus.ads

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.framework.DisposableActivity

/** Holds the screen's PaymentManager, so a subscription can be bought in place. */
class PaymentViewModel : ViewModel() {

    val loading: MutableLiveData<Boolean> = MutableLiveData()
    lateinit var paymentManager: PaymentManager

    /** Replaces the payment manager with one bound to the given activity. */
    fun initPayment(activity: DisposableActivity) {
        clearPaymentManager()
        paymentManager = PaymentManager(activity)
        paymentManager.init()
    }

    /** Without a payment manager the purchase screen opens instead. */
    fun purchaseProduct(productId: String?, referralCode: String?, activity: Activity) {
        if (!this::paymentManager.isInitialized) {
            PremiumPurchaseActivity.start(activity)
            return
        }
        loading.value = true
        paymentManager.purchaseProduct(productId, referralCode)
        loading.value = false
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this::paymentManager.isInitialized) paymentManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCleared() {
        clearPaymentManager()
        super.onCleared()
    }

    private fun clearPaymentManager() {
        if (this::paymentManager.isInitialized) paymentManager.release()
    }
}
