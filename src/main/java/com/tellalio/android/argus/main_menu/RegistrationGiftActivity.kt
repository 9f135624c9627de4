/*
 * Shows a registration-gift popup whose title, subtitle, image and button texts come from the
 * "ihr-gift" entry of a map supplied by TrialViewModel. It closes itself on a local
 * "premium_purchase_success" broadcast. onCreate inflates the data-bound layout and registers the
 * receiver, then wires both view models before filling the views. If the map or its "ihr-gift" key
 * is missing, the layout defaults stay and the unlimited button gets no handler. That button
 * either starts an in-app purchase for the product in its URL or opens the purchase screen.
 */
package com.tellalio.android.argus.main_menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.View.OnTouchListener
import android.view.Window
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.databinding.RegistrationGiftPopupBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * Popup activity that is also a Loadable, so it can show or hide its own loader view.
 */
class RegistrationGiftActivity : DisposableActivity(), Loadable {
    private lateinit var binding: RegistrationGiftPopupBinding
    /**
     * Closes the gift popup once any purchase in the app reports success through the local
     * broadcast.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("premium_purchase_success")) {
                finish()
            }
        }
    }
    private val viewModel by viewModels<TrialViewModel>()
    private val paymentViewModel by viewModels<PaymentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // binding must exist before setUpViewModel assigns binding.viewModel.
        binding = DataBindingUtil.setContentView(this, R.layout.registration_gift_popup);

        // Paired with the unregistration in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            IntentFilter("premium_purchase_success"))


        setUpViewModel()
        setUpPaymentViewModel()

        // Runs after both view models are set up, because the button handlers call
        // paymentViewModel.
        initRegistrationGift()

    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun setUpViewModel() {
        // TrialViewModel observes this activity's lifecycle and is exposed to the layout's
        // bindings.
        lifecycle.addObserver(viewModel)
        binding.viewModel = viewModel
    }

    private fun setUpPaymentViewModel() {
        // The activity fills three of the setup parameters, including the Loadable that drives the
        // loader view.
        PaymentViewModelUiSetup(
                paymentViewModel,
                this,
                this,
                this
        ).setup()
    }

    private fun initRegistrationGift() {
        // Only the "ihr-gift" entry is used. It should hold title, subtitle, imageUrl,
        // "thanks-btn" and "premium-btn".
        var registrationGiftData = viewModel.fetchRegistrationGiftData()

        if(registrationGiftData != null && registrationGiftData!!.containsKey("ihr-gift")) {
            // premium-btn is read before any view is touched, so the image, title and button are
            // filled together.
            val ihrGift = registrationGiftData["ihr-gift"] as HashMap<String, Any>
            val premiumBtn = ihrGift["premium-btn"] as HashMap<String, Any>
            loadGiftImageAndTitle(ihrGift)
            setUnlimitedButton(premiumBtn)
        }
        (findViewById<View>(R.id.termsAndService) as XMLTypefaceTextView).setOnClickListener(View.OnClickListener {
            TermsAndConditionsActivity.start(this)
        })

        (findViewById<View>(R.id.cancel_anytime) as XMLTypefaceTextView).setOnClickListener(View.OnClickListener {
            finish()
        })

        (findViewById<View>(R.id.mainLayout) as ConstraintLayout).setOnTouchListener(OnTouchListener{ v, event ->
            this.finish()
            return@OnTouchListener true
        })
    }

    /**
     * Values are converted with toString, so a missing key shows the text "null" rather than
     * failing.
     */
    private fun loadGiftImageAndTitle(ihrGift: HashMap<String, Any>) {
        val title = ihrGift["title"].toString()
        val subtitle = ihrGift["subtitle"].toString()
        val imageUrl = ihrGift["imageUrl"].toString()
        (findViewById<View>(R.id.thanksMsg) as XMLTypefaceTextView).text = title
        (findViewById<View>(R.id.measurementGift) as XMLTypefaceTextView).text = subtitle

        // Only the label of the thanks button is set here; no click listener is installed for it.
        val thanksBtn = ihrGift["thanks-btn"] as HashMap<String, Any>
        (findViewById<View>(R.id.startMeasurements) as XMLTypefaceTextView).text = thanksBtn["text"].toString()

        // The gift-box drawable is shown as a placeholder until the remote image loads into
        // giftImage.
        val picassoImageLoader = PicassoImageLoader.getInstance()
        picassoImageLoader.load(imageUrl)
                .placeholder(R.drawable.ihr_gift_box)
                .into((findViewById<View>(R.id.giftImage) as ImageView))
    }

    /**
     * The URL and text are read once. The URL is only split when the button is clicked.
     */
    private fun setUnlimitedButton(premiumBtn: HashMap<String, Any>) {
        val url = premiumBtn["url"].toString()
        val text = premiumBtn["text"].toString()
        val getUnlimited = (findViewById<View>(R.id.getUnlimited) as XMLTypefaceTextView)
        getUnlimited.text = text
        (findViewById<View>(R.id.getUnlimited) as XMLTypefaceTextView).setOnClickListener(View.OnClickListener {
            // Example: "/asset/purchase?productIdentifier=gift_pro" gives str[1] = "gift_pro",
            // which is passed to purchaseProduct.
            if (url.startsWith("/asset/purchase?productIdentifier")) {
                // The product identifier follows the "=" in the purchase URL
                var str = url.split("=")
                if (str[1] != null) {
                    paymentViewModel.purchaseProduct(str[1], "123", this)
                }
            } else {
                // Any other URL falls back to the purchase screen and closes the gift popup.
                PremiumPurchaseActivity.start(this)
                finish()
            }
        })
    }

    /**
     * Loadable callback: GONE hides the loader and also removes its space from the layout.
     */
    override fun setLoadingVisible(loadingVisible: Boolean) {
        findViewById<View>(R.id.loader).visibility = if (loadingVisible) View.VISIBLE else View.GONE
    }

    companion object{
        /**
         * Starts the popup with a plain intent, with no flags or options, after asserting the
         * context is not null.
         */
        @JvmStatic
        fun start(context: Context) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, RegistrationGiftActivity::class.java)
            context.startActivity(intent)
        }
    }
}
