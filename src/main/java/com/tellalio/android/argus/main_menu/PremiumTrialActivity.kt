/*
 * Shows a premium-trial popup whose texts and purchase button come from a nested map supplied by
 * TrialViewModel, and closes itself when a local "premium_purchase_success" broadcast arrives.
 * onCreate inflates the data-bound layout, binds TrialViewModel, wires PaymentViewModel to this
 * activity, registers the receiver and only then fills the views, because the click handlers use
 * both view models. If the map is null, only the trial and features texts are set, using "week" as
 * the period. The OK button then keeps its layout text and gets no handler. With a map, the OK
 * button either starts an in-app purchase for the product named in its URL or opens the full
 * purchase screen.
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
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.databinding.PremiumTrialPopupBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * Popup activity that is also a Loadable, so it can show or hide its own loader view.
 */
class PremiumTrialActivity : DisposableActivity(), Loadable {
    private lateinit var binding: PremiumTrialPopupBinding
    /**
     * Any successful purchase reported in-process closes the popup, including one made from a
     * PremiumPurchaseActivity opened on top of it.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("premium_purchase_success")) {
                finish()
            }
        }
    }
    /**
     * Both view models are scoped to this activity and created lazily on first access, which
     * happens in the setUp methods.
     */
    private val viewModel by viewModels<TrialViewModel>()
    private val paymentViewModel by viewModels<PaymentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView below, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

         binding = DataBindingUtil.setContentView(this, R.layout.premium_trial_popup);

        // binding has to be assigned first, because setUpViewModel writes binding.viewModel.
        setUpViewModel()
        setUpPaymentViewModel()

        // The receiver stays registered for the whole life of the activity and is removed in
        // onDestroy, so each registration is paired with one unregistration.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver,
                        IntentFilter("premium_purchase_success"))

        // Runs last, so the purchase handlers it installs find paymentViewModel already wired to
        // the UI.
        initPremiumTrialFeatures()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun setUpViewModel() {
        // TrialViewModel observes this activity's lifecycle events as well as being bound to the
        // layout.
        lifecycle.addObserver(viewModel)
        binding.viewModel = viewModel
    }

    private fun setUpPaymentViewModel() {
        // The activity fills three of the setup parameters; as a Loadable it provides
        // setLoadingVisible for the loader.
        PaymentViewModelUiSetup(
                paymentViewModel,
                this,
                this,
                this
        ).setup()
    }

    private fun initPremiumTrialFeatures() {
        // Expected keys of the map are "product", "terms" and "purchase-btn"; a null result
        // selects the fallback texts below.
        val premiumTrialFeatures = viewModel.fetchPremiumTrialFeatures()
        if(premiumTrialFeatures == null) {
            (findViewById<View>(R.id.week_free_trial) as XMLTypefaceTextView).text = this.getString(R.string.free_trial, "week")
            (findViewById<View>(R.id.all_premium_features) as XMLTypefaceTextView).text = getString(R.string.premium_features, "week")
        }
        // The terms text is only replaced when data exists; otherwise the layout's own text stays.
        if(premiumTrialFeatures != null) {
            setTrialPremiumText(premiumTrialFeatures)
            setOkButton(premiumTrialFeatures)
        }
        (findViewById<View>(R.id.all_premium_features) as XMLTypefaceTextView).setOnClickListener(View.OnClickListener {
        PremiumPurchaseActivity.start(this)
        })
        (findViewById<View>(R.id.termsAndService) as XMLTypefaceTextView).setOnClickListener(View.OnClickListener {
            TermsAndConditionsActivity.start(this)
        })

        (findViewById<View>(R.id.mainLayout) as ConstraintLayout).setOnTouchListener(OnTouchListener{ v, event ->
            this.finish()
            return@OnTouchListener true
        })
    }

    /**
     * Reads it["product"]["discount"]["period-unit"] for the trial line and
     * it["product"]["period-unit"] for the features line; for example a discount unit of "month"
     * formats free_trial with "month".
     */
    private fun setTrialPremiumText(it: HashMap<String, Any>) {
        val product = it["product"] as HashMap<String, Any>
        val discount = product["discount"] as HashMap<String, Any>
        val weekFreeTrial = (findViewById<View>(R.id.week_free_trial) as XMLTypefaceTextView)
        weekFreeTrial.text = this.getString(R.string.free_trial, discount["period-unit"])
        val allPremiumFeatures = (findViewById<View>(R.id.all_premium_features) as XMLTypefaceTextView)
        allPremiumFeatures.text = getString(R.string.premium_features, product["period-unit"])
        (findViewById<View>(R.id.terms) as XMLTypefaceTextView).text = it["terms"].toString()
    }

    /**
     * The URL is split once when the button is set up, not on each click.
     */
    private fun setOkButton(it: HashMap<String, Any>) {
        val purchaseBtn = it["purchase-btn"] as HashMap<String, Any>
        val okButton = (findViewById<View>(R.id.okButton) as XMLTypefaceTextView)
        okButton.text = purchaseBtn["text"].toString()
        // Example: "/asset/purchase?productIdentifier=pro_year" splits on "=" into two parts, and
        // str[1] is "pro_year".
        val lastFourChar = purchaseBtn["url"].toString()
        // The product identifier follows the "=" in the purchase URL
        val str = lastFourChar.split("=")
        (findViewById<View>(R.id.okButton) as XMLTypefaceTextView).setOnClickListener(View.OnClickListener {
            // Only URLs with this exact prefix start an in-app purchase. Any other URL sends the
            // user to the purchase screen and closes the popup.
            if(lastFourChar.startsWith("/asset/purchase?productIdentifier")) {
                paymentViewModel.purchaseProduct(str[1], "123", this)
            }
            else {
                PremiumPurchaseActivity.start(this)
                finish()
            }
            })
    }

    companion object{

        @JvmStatic
        fun start(context: Context, vararg intentFlags: Int?) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, PremiumTrialActivity::class.java)
            for (flag in intentFlags) intent.addFlags(flag!!)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, options: Bundle?) {
            val intent =
                Intent(context, PremiumTrialActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            context.startActivity(intent, options)
        }
    }

    /**
     * Loadable callback: GONE rather than INVISIBLE, so a hidden loader takes no layout space.
     */
    override fun setLoadingVisible(loadingVisible: Boolean) {
        findViewById<View>(R.id.loader).visibility = if (loadingVisible) View.VISIBLE else View.GONE
    }
}
