/*
 * Shows a last-chance trial pop-up whose texts, icon colors and claim button come from the map
 * returned by TrialViewModel.fetchLastChanceTrialData, with icon glyphs taken from ArgusIconMap.
 * onCreate inflates the data-bound layout, attaches both view models and registers a local
 * broadcast receiver before filling the views, and onDestroy unregisters that receiver. The claim
 * button either starts a product purchase through PaymentViewModel or opens
 * PremiumPurchaseActivity. The pop-up closes on a "premium_purchase_success" broadcast, on a touch
 * on the main layout, or after handing off to the premium screen.
 */
package com.tellalio.android.argus.main_menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.databinding.ActivityLastChanceTrialPopupBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class LastChanceTrialActivity : DisposableActivity(), Loadable {

    private lateinit var binding: ActivityLastChanceTrialPopupBinding
    private val viewModel: TrialViewModel by viewModels()
    private val paymentViewModel: PaymentViewModel by viewModels()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before the content view is set, which the next statement
        // does.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_last_chance_trial_popup)
        setUpViewModel()
        setUpPaymentViewModel()
        // The receiver stays registered until onDestroy, so the broadcast can close the pop-up
        // even while another screen is on top of it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter("premium_purchase_success"))
        initLastChanceTrialData()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun setUpViewModel() {
        lifecycle.addObserver(viewModel)
        binding.viewModel = viewModel
    }

    private fun setUpPaymentViewModel() {
        PaymentViewModelUiSetup(paymentViewModel, this, this, this).setup()
    }

    private fun initLastChanceTrialData() {
        // When the fetch returns null, only the features, footer and claim button are skipped; the
        // icon glyphs, terms link and dismiss-on-touch handler below are still set up.
        val featureList: HashMap<String, Any>? = viewModel.fetchLastChanceTrialData()
        featureList?.let { hm ->
            val purchaseButtonMap = featureList!!["purchase-btn"] as HashMap<String, Any>
            setLastChanceFeatures(hm)
            setFooterButton(hm)
            setClaimTrial(purchaseButtonMap)
        }
        findViewById<CenteredCustomFontView>(R.id.premiumIcon).text =
            ArgusIconMap.getInstance()["premium"] as CharSequence?
        findViewById<CenteredCustomFontView>(R.id.trialIcon).text =
            ArgusIconMap.getInstance()["gift"] as CharSequence?
        findViewById<CenteredCustomFontView>(R.id.cancelIcon).text =
            ArgusIconMap.getInstance()["web-deselect-cover-photo"] as CharSequence?
        findViewById<XMLTypefaceTextView>(R.id.termsAndService).setOnClickListener { v ->
            TermsAndConditionsActivity.start(this)

        }
        // Returning true consumes the touch, and any touch on the main layout closes the pop-up.
        findViewById<ConstraintLayout>(R.id.mainLayout).setOnTouchListener { v, event ->
            finish()
            true

        }


    }

    private fun setLastChanceFeatures(lastChanceTrialData: HashMap<String, Any>) {
        val features = lastChanceTrialData["features"] as ArrayList<HashMap<String, Any>>
        var iconColor = lastChanceTrialData["bullet-icon-color"] as String
        // A bare hex value gets a leading "#", so "FF8800" becomes "#FF8800"; a value that is
        // still not a color makes Color.parseColor throw IllegalArgumentException.
        if (!iconColor.contains("#")) {
            iconColor = "#" + iconColor
        }
        // Rows are filled only for exactly three features; with two or four, the layout keeps its
        // own texts and icon colors.
        if (features.count() == FEATURES_COUNT) {
            val firstFeatureMap = features[0]
            val firstFeatureTitle = firstFeatureMap["title"] as String

            findViewById<CenteredCustomFontView>(R.id.premiumIcon).setTextColor(
                Color.parseColor(
                    iconColor
                )
            )
            findViewById<XMLTypefaceTextView>(R.id.all_premium_features).text = firstFeatureTitle

            val secondFeatureMap = features[1]
            val secondFeatureTitle = secondFeatureMap["title"] as String

            findViewById<CenteredCustomFontView>(R.id.trialIcon).setTextColor(
                Color.parseColor(
                    iconColor
                )
            )
            findViewById<XMLTypefaceTextView>(R.id.free_trial).text = secondFeatureTitle

            val thirdFeatureMap = features[2]
            val thirdFeatureTitle = thirdFeatureMap["title"] as String

            findViewById<CenteredCustomFontView>(R.id.cancelIcon).setTextColor(
                Color.parseColor(
                    iconColor
                )
            )
            findViewById<XMLTypefaceTextView>(R.id.cancel_at_anytime).text = thirdFeatureTitle
        }

    }

    /**
     * Sets the heading from "title", the renew line from "sub-title" and the terms link text from
     * the nested "footer" map's "footer-subtitle"; each must be a present String.
     */
    private fun setFooterButton(lastChanceTrialData: HashMap<String, Any>) {

        val title = lastChanceTrialData["title"] as String
        findViewById<XMLTypefaceTextView>(R.id.lastChanceTrial).text = title
        val subTitle = lastChanceTrialData["sub-title"] as String
        val footerMap = lastChanceTrialData["footer"] as HashMap<String, Any>
        val footerTitle = footerMap["footer-subtitle"] as String
        findViewById<XMLTypefaceTextView>(R.id.termsAndService).text = footerTitle
        findViewById<XMLTypefaceTextView>(R.id.renewText).text = subTitle

    }

    private fun setClaimTrial(purchaseBtn: HashMap<String, Any>) {
        val buttonTitle = purchaseBtn["button-title"] as String
        val buttonUrl = purchaseBtn["button-url"] as String

        findViewById<XMLTypefaceTextView>(R.id.claimTrail).text = buttonTitle
        // Index 1 holds the text between the first and second "=", so
        // "//asset/purchase?productIdentifier=trial_a" yields "trial_a".
        val url = buttonUrl.split("=")

        findViewById<XMLTypefaceTextView>(R.id.claimTrail).setOnClickListener { v ->
            if (buttonUrl.startsWith("//asset/purchase?productIdentifier")) {
                url[1]?.let {
                    // The pop-up is not finished here; it stays open during the purchase and
                    // closes through the receiver once "premium_purchase_success" is broadcast.
                    paymentViewModel.purchaseProduct(
                        it,
                        "123",
                        this
                    )
                }

            } else {
                PremiumPurchaseActivity.start(this)
                finish()
            }
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "premium_purchase_success") {
                finish()
            }
        }

    }

    override fun setLoadingVisible(visible: Boolean) {
        findViewById<View>(R.id.loader).visibility = when (visible) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    companion object {
        private const val FEATURES_COUNT = 3
        @JvmStatic
        fun start(context: Context, vararg intentFlags: Int?) {
            Asserts.assertNotNull("context", context)
            val starter = Intent(context, LastChanceTrialActivity::class.java)
            // Each flag is OR-ed into the intent and must be non-null, because !! throws on a null
            // entry; with no flags, the intent keeps its defaults.
            for (flag in intentFlags) {
                starter.addFlags(flag!!)
            }
            context.startActivity(starter)
        }
    }
}
