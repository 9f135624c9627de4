/*
 * Shows a claim screen for a redeemed code, offering either a trial or a premium product depending
 * on the product id in the launching intent. onCreate wires the PaymentViewModel to this activity,
 * registers a local broadcast receiver, copies the product id, referral code and coordinates from
 * the intent extras, logs an event and sets the texts. Tapping the claim button starts a purchase
 * through the view model. When the premium_purchase_success broadcast arrives, the receiver passes
 * the stored code and coordinates to the inherited validatePromoCode.
 */
package com.tellalio.android

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.RedeemPromoCodeActivity
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.view.XMLTypefaceTextView

class CodeRedeemedActivity : RedeemPromoCodeActivity(), Loadable {
    lateinit var productId: String
    var lon: Double = 0.toDouble()
    var lat: Double = 0.toDouble()
    lateinit var referralCode: String
    private var providerCodeLocationRequest: Boolean = false
    private var providerCodePurchase: Boolean = false

    /**
     * viewModels() scopes the PaymentViewModel to this activity; the getter below resolves it
     * lazily, so the first access in setUpPaymentViewModel creates it.
     */
    private val paymentViewModelDelegate: Lazy<PaymentViewModel> = viewModels()

    private val paymentViewModel: PaymentViewModel
        get() = paymentViewModelDelegate.value

    /**
     * Reacts only to the premium_purchase_success action and builds a new ProgressDialog from the
     * broadcast's context for each call.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action != "premium_purchase_success") {
                return
            }
            // Checking productId alone is enough for referralCode too, because onCreate assigns
            // both in the same block.
            if (this@CodeRedeemedActivity::productId.isInitialized){
                validatePromoCode(referralCode, lat, lon, true, providerCodePurchase, false, true, this@CodeRedeemedActivity, ProgressDialog(context) )
            }
        }
    }

    /**
     * Reads both lateinit fields, so it has to run after onCreate has copied them from the intent
     * extras.
     */
    private fun logEvent() {
        val payload = mapOf(
            "Code" to referralCode,
            "Product ID" to productId
        )

        cleverTapEventsLogger.logEvent("Provider Code - Purchase Screen", payload)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_redeemed)
        setUpPaymentViewModel()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver,
            IntentFilter("premium_purchase_success")
        )
        // Without a PRODUCT_ID extra, lat and lon keep 0.0 and both lateinit strings stay unset;
        // with it, REFERRAL_CODE is expected to be present as well.
        if(intent.getStringExtra(PRODUCT_ID) != null){
            productId = intent.getStringExtra(PRODUCT_ID)!!
            lat = intent.getDoubleExtra(LATITUDE, 0.0)
            lon = intent.getDoubleExtra(LONGITUDE, 0.0)
            referralCode = intent.getStringExtra(REFERRAL_CODE)!!
        }
        logEvent()
        handleUIText()
        findViewById<XMLTypefaceTextView>(R.id.claimTrail).setOnClickListener {
            // The purchase starts only when both ids were set from the intent.
            if (::productId.isInitialized && ::referralCode.isInitialized){
                paymentViewModel.purchaseProduct(productId, referralCode, this)
            }
        }
        findViewById<ImageView>(R.id.closeIcon).setOnClickListener { finish() }
        // The AZB flags are read after the receiver is registered; providerCodePurchase is what
        // the receiver later passes to validatePromoCode.
        providerCodePurchase = AZB.getProviderCodePurchase()
        providerCodeLocationRequest = AZB.getProviderCodeLocationRequest()
    }

    private fun setUpPaymentViewModel() {
        PaymentViewModelUiSetup(
            paymentViewModel,
            this,
            this,
            this
        ).setup()
    }

    /**
     * Trial wording is set first and kept unless the product id lacks "trial". For example, an id
     * containing "trial" keeps "TRIAL" and the notBilled line, while any other id switches to
     * "PREMIUM" and "offer" and hides notBilled.
     */
    private fun handleUIText(){
        findViewById<XMLTypefaceTextView>(R.id.notBilled).visibility = View.VISIBLE
        findViewById<XMLTypefaceTextView>(R.id.claimTrail).text = String.format(this.getString(R.string.claim_my_trail), "TRIAL")
        findViewById<XMLTypefaceTextView>(R.id.claimTrailText).text = String.format(this.getString(R.string.claim_trial), "trial")
        findViewById<XMLTypefaceTextView>(R.id.unlockTrailText).text = String.format(this.getString(R.string.unlock_one_year_trial), "1-year trial", this.getString(R.string.app_name))

        if(intent.getStringExtra(PRODUCT_ID) != null){
            productId = intent.getStringExtra(PRODUCT_ID)!!
            if (!productId.contains("trial")){
                findViewById<XMLTypefaceTextView>(R.id.notBilled).visibility = View.GONE
                findViewById<XMLTypefaceTextView>(R.id.claimTrail).text = String.format(this.getString(R.string.claim_my_trail), "PREMIUM")
                findViewById<XMLTypefaceTextView>(R.id.claimTrailText).text = String.format(this.getString(R.string.claim_trial), "Premium")
                findViewById<XMLTypefaceTextView>(R.id.unlockTrailText).text = String.format(this.getString(R.string.unlock_one_year_trial), "offer", this.getString(R.string.app_name))
            }
        }
    }

    /**
     * Loadable hook that shows or hides the loader view; the activity is handed to
     * PaymentViewModelUiSetup, which can call it.
     */
    override fun setLoadingVisible(visible: Boolean) {
        findViewById<View>(R.id.loader).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance and can be reassigned for all
         * of them at once.
         */
        var cleverTapEventsLogger: CleverTapEventsLogger = CleverTapEventsLogger()
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val LATITUDE = "Latitude"
        private const val LONGITUDE = "Longitude"
        private const val REFERRAL_CODE = "REFERRAL_CODE"
        fun start(context: Context) {
            val intent = Intent(context, CodeRedeemedActivity::class.java)
            context.startActivity(intent)
        }
    }
}
