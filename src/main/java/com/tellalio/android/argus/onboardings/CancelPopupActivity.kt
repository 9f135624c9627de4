/*
 * Shows a popup offering premium after a trial was cancelled, filled from a map that
 * IHROnBoardingViewModel reads through AZB. onCreate binds the layout, creates the activity-scoped
 * view model and starts its payment manager. It then observes trialCancelPopupData, whose value
 * getPremiumCancelledPopup has already set, so the texts, feature rows, terms footer and purchase
 * button are filled once the activity starts. The popup closes on a local
 * "premium_purchase_success" broadcast, on a navigateAway event after the premium screen opens, or
 * from the close icon, which also opens authentication.
 */
package com.tellalio.android.argus.onboardings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.databinding.ActivityIhrTrialLayoutBinding
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class CancelPopupActivity : DisposableActivity() {

    /**
     * Finishes the popup when another screen reports a successful purchase through
     * LocalBroadcastManager; registration in onCreate and removal in onDestroy bound it to this
     * activity's life.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "premium_purchase_success")
                finish()
        }
    }

    private lateinit var binding: ActivityIhrTrialLayoutBinding
    lateinit var viewModel: IHROnBoardingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_ihr_trial_layout)
        // Must run before anything else that touches viewModel: the field is lateinit, and
        // initPayment, both observers and every click listener read it.
        setUpViewModel()
        viewModel.initPayment(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("premium_purchase_success"))
        // getPremiumCancelledPopup sets trialCancelPopupData synchronously and returns the raw
        // map; LiveData hands that stored value to the observer below once the activity is
        // started, so registering afterwards does not lose it. On null no observer is added and
        // the texts keep the layout's defaults.
        val cancelledPopup = viewModel.getPremiumCancelledPopup()
        if (cancelledPopup != null) {
            viewModel.trialCancelPopupData.observe(this, Observer { result ->
            findViewById<XMLTypefaceTextView>(R.id.headerText).text = result.headerTitle
            findViewById<XMLTypefaceTextView>(R.id.fitnessBuddyPremiumText).text =
                        result.headerSubtitle
            findViewById<XMLTypefaceTextView>(R.id.featureTitle).text = result.featureTitle
            findViewById<XMLTypefaceTextView>(R.id.trialText).text = result.bottomTitle
            findViewById<XMLTypefaceTextView>(R.id.premiumText).text = result.bottomSubtitle

                // Features and footer are read from the raw map, while the purchase button comes
                // from the parsed data object.
                setFeatures(cancelledPopup)
                setFooterButton(cancelledPopup)
                setClaimTrial(result.purchaseData)
            })
        }
        // The checkmark glyphs are set on all three rows whether or not popup data exists;
        // setFeatures only recolours them and sets their titles.
        setUpCheckMarks()
        initCloseIcon()
        UiUtils.changeDrawableBackground(
            findViewById<RelativeLayout>(R.id.nextBtnView),
            this,
            R.color.pale_color
        )
        // Fires when callPremiumPurchaseActivity posts a value, so the popup closes behind the
        // premium screen.
        viewModel.navigateAway.observe(this, Observer {
            finish()
        })
    }

    private fun setUpViewModel() {
        viewModel =
            ViewModelProviders.of(this).get(IHROnBoardingViewModel::class.java)
        // Registering the view model as a lifecycle observer makes its clearPaymentManager run on
        // this activity's ON_DESTROY.
        lifecycle.addObserver(viewModel)
        binding.viewModel = viewModel
    }

    private fun initCloseIcon() {
        /* Sets icon for close button */
        val closeView =
            findViewById<View>(R.id.cross) as CenteredCustomFontView
        closeView.text = ArgusIconMap.getInstance()["close"]

        closeView.setOnClickListener {
            // Closing asks for the location permission and then continues to authentication.
            // Neither step waits for the other.
            viewModel.onLocationRequested(this)
            AuthenticationActivity.start(this)
            finish()
        }
    }

    private fun setUpCheckMarks() {
        val iconsMap = ArgusIconMap.getInstance()

        findViewById<CenteredCustomFontView>(com.tellalio.android.argus.R.id.premiumIcon).text =
            iconsMap["argus-checkmark"]
        findViewById<CenteredCustomFontView>(com.tellalio.android.argus.R.id.trialIcon).text =
            iconsMap["argus-checkmark"]
        findViewById<CenteredCustomFontView>(com.tellalio.android.argus.R.id.cancelIcon).text =
            iconsMap["argus-checkmark"]
    }

    private fun setFooterButton(popUpData: HashMap<String, Any>) {
        // The map must hold a "footer" map with a String "footer-subtitle"; the casts throw
        // otherwise. Only the subtitle text is shown, and tapping it opens terms and conditions.
        val footerBTN = (popUpData["footer"] as HashMap<String, Any>)
        val termsText = footerBTN["footer-subtitle"] as String
        val termsTextColor = footerBTN["footer-subtitle-color"] as String

        findViewById<XMLTypefaceTextView>(R.id.termsAndService).text = termsText
        
        findViewById<XMLTypefaceTextView>(R.id.termsAndService).setOnClickListener {
            viewModel.callTermsAndServices(this)
        }
    }

    private fun setClaimTrial(purchaseBtn: HashMap<String, Any>) {

        // All four button keys must be present as Strings, or the casts throw before any view is
        // touched.
        val buttonTitle = purchaseBtn["button-title"] as String
        val buttonColor = purchaseBtn["button-color"] as String
        val buttonTitleColor = purchaseBtn["button-title-color"] as String
        val buttonURL = purchaseBtn["button-url"] as String

        findViewById<XMLTypefaceTextView>(R.id.claimTrail).text = buttonTitle

        // Split once, outside the listener. For "/asset/purchase?productIdentifier=abc" the pieces
        // are "/asset/purchase?productIdentifier" and "abc", and "abc" is bought; if more "="
        // follow, only the second piece is used.
        val split = buttonURL.split("=")

        findViewById<RelativeLayout>(R.id.nextBtnView).setOnClickListener {
            /* A purchase URL buys the product named after "=" directly,
            * any other URL opens the premium purchase screen.*/
            if (buttonURL.startsWith("/asset/purchase?productIdentifier") || buttonURL.startsWith("//asset/purchase?productIdentifier")) {
                // A purchase URL with no "=" has no second piece, so the tap does nothing.
                if (split.getOrNull(1) != null) viewModel.paymentManager.purchaseProduct(split[1], "123")
            } else {
                viewModel.callPremiumPurchaseActivity(this)
            }
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the payment manager created in initPayment receives the results of
        // activities started from this one.
        viewModel.paymentManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun setFeatures(popUpData: HashMap<String, Any>) {
        val features = popUpData["features"] as ArrayList<HashMap<String, Any>>?
        var color = popUpData["feature-icon-color"] as String
        if (!color.contains("#")) {
            color = "#$color"
        }

        // Only a list of exactly FEATURES_COUNT entries is applied. Each entry's title goes to one
        // of the three fixed rows in order, and every icon gets the same colour; any other size
        // leaves the rows as laid out.
        if (features!!.size == FEATURES_COUNT) {
            val feature1 = features[0]
            val icon = feature1["icon"] as String
            val text = feature1["title"] as String

            findViewById<CenteredCustomFontView>(R.id.premiumIcon).setTextColor(Color.parseColor(color))
            findViewById<XMLTypefaceTextView>(R.id.all_premium_features).text = text

            val feature2 = features[1]
            val icon2 = feature2["icon"] as String
            val text2 = feature2["title"] as String

            findViewById<CenteredCustomFontView>(R.id.trialIcon).setTextColor(Color.parseColor(color))
            findViewById<XMLTypefaceTextView>(R.id.free_trial).text = text2

            val feature3 = features[2]
            val icon3 = feature3["icon"] as String
            val text3 = feature3["title"] as String

            findViewById<CenteredCustomFontView>(R.id.cancelIcon).setTextColor(Color.parseColor(color))
            findViewById<XMLTypefaceTextView>(R.id.cancel_at_anytime).text = text3
        }

    }

    companion object {
        private const val FEATURES_COUNT = 3
        private const val RESULT_CODE = 1002

        /**
         * Starts the popup from any context with no extras; all content comes from the view model.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CancelPopupActivity::class.java))
        }
    }
}
