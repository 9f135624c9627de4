/*
 * Shows a recommended starter-kit program screen, picked by the user's stored questionnaire
 * answer, and starts a purchase from it. onCreate binds the layout, gets the view model,
 * initialises payment and registers for a local success broadcast before it reads the screen
 * variants, so the purchase button can use the payment manager. A variant whose answer "1" matches
 * the stored option fills the title, description, image and, when exactly three are given, the
 * feature rows. Purchase results reach the payment manager through onActivityResult, and a success
 * broadcast closes the screen; the receiver is removed in onDestroy.
 */
package com.tellalio.android.argus.onboardings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.databinding.ActivityOnboardingStarterkitBinding
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper

import java.util.ArrayList
import java.util.HashMap

class StartIHRProgramActivity : BaseCommonActivity() {

    private lateinit var binding: ActivityOnboardingStarterkitBinding
    /**
     * Closes this screen once a purchase succeeds; any other action reaching the receiver is
     * ignored.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if ("premium_purchase_success"
                            .equals(intent.action)) {
                finish()
            }
        }
    }

    lateinit var viewModel: IHROnBoardingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_onboarding_starterkit)
        setUpViewModel()
        // Runs after setUpViewModel because it reads the lateinit viewModel; reading it earlier
        // throws UninitializedPropertyAccessException.
        viewModel.initPayment(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("premium_purchase_success"))

        CleverTapEventsLogger().logEvent("AZB ihr_onboarding_recommended_program_starterkit")
        // Without "screen-variants", no program content is filled in and only the cancel button is
        // wired.
        val screenVariants = AZB.getIHROnboardingStarterKit()
        if (screenVariants.containsKey("screen-variants")) {
            val questionnaireOption = IhrSharedPreferencesHelper.getSelectedQuestionnaireOption(this)
            // The config must hold a list of maps here; any other shape throws ClassCastException.
            val questionnaireVariants = screenVariants["screen-variants"] as ArrayList<HashMap<String, Any>>

            // Each matching variant is applied in turn, so if several match, the last one's text,
            // image and click listener remain.
            for (variant in questionnaireVariants) {
                val questionnaireMapping = variant["questionnaire-answers-matching-dictionary"] as HashMap<String, Any>
                // Only key "1" is compared, as a string, with the stored option; a missing key
                // gives null and never matches.
                if (questionnaireMapping.get("1") == questionnaireOption.toString()) {
                    val screenfile = variant["screen"] as HashMap<String, Any>
                    val features = screenfile["features"] as ArrayList<String>
                    // A missing description or name shows the text "null", because toString is
                    // called on a nullable map value.
                    val description = screenfile["program-description"].toString()
                    val title = screenfile["program-name"].toString()
                    val start = findViewById<XMLTypefaceTextView>(R.id.programName)
                    start.setText(title)
                    val headerImage = findViewById<ImageView>(R.id.headerImage)
                    PicassoImageLoader.loadRoundedImage(screenfile["image-url"].toString(), headerImage)
                    val programDesc = findViewById<XMLTypefaceTextView>(R.id.featureTitle)
                    programDesc.setText(description)

                    val product = screenfile["product"] as HashMap<String, Any>
                    val productID = product["id"].toString()
                    val btnYes = screenfile["btn-yes"] as HashMap<String, Any>
                    val purchaseUrl = btnYes["url"].toString()
                    // For example, "/asset/purchase?productIdentifier=abc" splits into
                    // ["/asset/purchase?productIdentifier", "abc"], so index 1 is the product
                    // identifier.
                    val purchaseData = purchaseUrl.split("=")
                    // A direct purchase URL buys the part after the first "=" through the payment
                    // manager, and any other URL opens the premium purchase screen. A direct URL
                    // with no "=" has no index 1, so the click does nothing.
                    findViewById<RelativeLayout>(R.id.startProgram).setOnClickListener { v ->
                        if (purchaseUrl.startsWith("/asset/purchase?productIdentifier")) {
                            if (purchaseData.getOrNull(1) != null) {
                                viewModel.paymentManager.purchaseProduct(purchaseData[1], "123")
                            }
                        } else {
                            viewModel.callPremiumPurchaseActivity(this)
                        }
                    }

                    // The layout keeps its own feature text unless exactly three features are
                    // given, one for each fixed row.
                    if (features?.isNullOrEmpty() == false && features.size == 3) {
                        updateFeatureText(features)
                    }
                }
            }

        }
        // Opens the cancel popup and closes this screen, whether or not any variant matched.
        findViewById<XMLTypefaceTextView>(R.id.cancelProgram).setOnClickListener {
            CancelPopupActivity.start(this)
            finish()
        }
    }

    /**
     * Unregisters the receiver from onCreate so the local broadcast manager no longer holds this
     * activity.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    /**
     * Forwards results so the payment manager can handle a purchase flow started from the button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.paymentManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun setUpViewModel() {
        // The provider keeps the same view model across configuration changes. The view model also
        // observes this lifecycle and is passed to the binding for layout expressions.
        viewModel = ViewModelProviders.of(this).get(IHROnBoardingViewModel::class.java)
        lifecycle.addObserver(viewModel)
        binding.setViewModel(viewModel)
    }

    /**
     * Maps items by index to the three fixed rows, each passed through
     * TextUtils.replaceNewlineWithSpace, so callers must pass at least three items.
     */
    private fun updateFeatureText(features: ArrayList<String>) {
        val first = findViewById<XMLTypefaceTextView>(R.id.unlimitedMeasurements)
        first.setText(TextUtils.replaceNewlineWithSpace(features[0]))
        val second = findViewById<XMLTypefaceTextView>(R.id.heartRateReport)
        second.setText(TextUtils.replaceNewlineWithSpace(features[1]))
        val third = findViewById<XMLTypefaceTextView>(R.id.improve_diet)
        third.setText(TextUtils.replaceNewlineWithSpace(features[2]))
    }
}
