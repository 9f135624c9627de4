/*
 * Builds one button per product id from AppProductsProviderImpl, labelled yearly when the id
 * contains the yearly suffix and monthly otherwise. A tap hands the id to the payment view model,
 * which also receives activity results and shows or hides the loader through Loadable. The
 * companion keeps one pending receipt in a small preferences file and uploads it on the io
 * scheduler, clearing it only after the request completes.
 */
package com.tellalio.android.argus.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.viewModels
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.payments.AppProductsProviderImpl
import com.tellalio.android.argus.utils.framework.DisposableActivity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/** The purchase screen: one button per subscription product (monthly or yearly); a tap starts its billing flow. */
class PremiumPurchaseActivity : DisposableActivity(), Loadable {

    /**
     * Scoped to this activity by viewModels, so it survives a configuration change.
     */
    private val paymentViewModel: PaymentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_purchase)
        PaymentViewModelUiSetup(paymentViewModel, this, this, this).setup()
        val products = findViewById<LinearLayout>(R.id.premiumProducts)
        for (productId in AppProductsProviderImpl().provide()) {
            val button = Button(this)
            // For example, an id containing ".1y." gets the yearly label; any other id, including
            // one with ".1m.", gets the monthly label.
            button.setText(if (productId.contains(ProductSuffix.YEARLY.stringValue)) R.string.premium_yearly else R.string.premium_monthly)
            button.setOnClickListener { paymentViewModel.purchaseProduct(productId, null, this) }
            products.addView(button)
        }
        findViewById<View>(R.id.closeIcon).setOnClickListener { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to the view model without filtering.
        paymentViewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun setLoadingVisible(visible: Boolean) {
        findViewById<View>(R.id.loader).visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        private const val PREFERENCES_NAME = "PremiumPurchaseActivity"
        private const val PENDING_RECEIPT = "pendingReceipt"

        @JvmStatic
        fun start(context: Context, vararg intentFlags: Int) {
            val intent = Intent(context, PremiumPurchaseActivity::class.java)
            // Each flag is OR-ed into the intent's flags; with no flags given, the activity starts
            // with the default flags.
            for (flag in intentFlags) intent.addFlags(flag)
            context.startActivity(intent)
        }

        /** Keeps a purchase receipt until the server has it; null clears it. */
        @JvmStatic
        fun setPendingReceipt(context: Context, receipt: String?) {
            // putString with null removes the key, so a later upload finds nothing to send.
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(PENDING_RECEIPT, receipt).apply()
        }

        /** Uploads the pending receipt for the session now held; it is cleared once the server has it. */
        @JvmStatic
        fun uploadPendingReceipt(context: Context): Completable {
            // The receipt is read when this method is called, not when the Completable is
            // subscribed; with none stored, the Completable completes at once.
            val receipt = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(PENDING_RECEIPT, null) ?: return Completable.complete()
            // Nothing is sent until the Completable is subscribed. If callRequest throws, the
            // Completable ends in an error, doOnComplete is skipped and the receipt stays stored
            // for the next call.
            return Completable.fromAction { API.getInstance().callRequest(WorkoutPlanUpdateSubscribedReceiptRequest(receipt)) }
                .doOnComplete { setPendingReceipt(context, null) }
                .subscribeOn(Schedulers.io())
        }
    }
}
