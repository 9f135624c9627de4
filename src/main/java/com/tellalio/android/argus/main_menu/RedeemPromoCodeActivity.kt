/*
 * Runs promo-code redemption against an Activity passed in by the caller. validatePromoCode sends
 * the code to the promo service and dismisses the progress dialog. On success it logs events and
 * shows a success dialog. Its Continue button either refreshes premium status and opens the
 * post-premium screen, or caches the code and opens authentication. On failure a purchase-needed
 * error opens the code-redeemed screen, and any other error shows a Retry/Cancel dialog with a
 * mapped message. promoService is set in onCreate, so that must run before any service call, and
 * subscriptions are disposed when this activity is destroyed.
 */
package com.tellalio.android.argus.main_menu

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import com.tellalio.android.CodeRedeemedActivity
import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.APIServerException
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity
import com.tellalio.android.argus.service.PromoCodeService
import com.tellalio.android.argus.service.PromoCodeServiceImpl
import com.tellalio.android.argus.service.PromoCodeServiceResponse
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * Dialogs and new screens go to the activity passed in. String lookups, disposal and the restart
 * intent use this instance instead.
 */
open class RedeemPromoCodeActivity: DisposableActivity() {
    /**
     * Only assigned in onCreate, so any access before that throws.
     */
    private lateinit var promoService: PromoCodeService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        promoService = PromoCodeServiceImpl()
    }

    /**
     * promoCode is force-unwrapped only when Continue is tapped, so a null code fails at that tap
     * rather than here.
     */
    fun showSuccessDialog(promoCode: String?, activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_success_dialog)

        // An existing session hides the register-account section of the dialog.
        if(SessionController.getDefaultSession() != null){
            hideRegisteredAccountView(dialog)
        }

        dialog.findViewById<LinearLayout>(R.id.continueLayout).setOnClickListener {
            handleContinueClick(activity, promoCode!!)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun hideRegisteredAccountView(dialog: Dialog) {
        val view: LinearLayout
        view = dialog.findViewById(R.id.registerAccountView)
        view.visibility = View.GONE
    }

    private fun handleContinueClick(activity: Activity, promoCode: String) {
        if (SessionController.isUserLoggedIn()) {
           // The error is only logged. The event, the post-premium screen and finishing the
           // activity happen whether or not the status check failed.
           val disposable =  PremiumStatusHandler().checkAndSetUserStatus().subscribe{ premiumStatus,throwable ->
               when {
                   throwable != null -> {
                       throwable.let { Log.e(it) }
                   }
               }
               CleverTapEventsLogger().logProviderCodeUsedEvent(promoCode)
                  PostPremiumActivity.start(activity)
               activity.finish()
               }
            // The subscription is tied to this activity's destruction, not to the activity passed
            // in.
            disposeOnDestroy(disposable)
        } else {
            // The code is stored through the service before the user is sent to sign in.
            promoService.cachePromoCode(promoCode, activity)
            AuthenticationActivity.start(activity)
        }
    }

    /**
     * Finishes the given activity without transition animations and starts
     * ProviderCodeSetUpActivity with true. A null activity does nothing.
     */
    private fun restartActivity(activity: Activity?) {
        if (activity != null) {
            activity.finish()
            activity.overridePendingTransition(0, 0)
            ProviderCodeSetUpActivity.start(this, true)
            activity.overridePendingTransition(0, 0)
        }
    }

    private fun showNewScreen(productId: String, promoCode: String, lat: Double, lon: Double, activity: Activity) {
        cleverTapEventsLogger.logEvent("Provider Code - Location Screen", mapOf(
            "Code" to promoCode,
            "Product ID" to productId
        ))
        // The extras use the companion keys, so the receiving screen must read the same names,
        // including the mixed-case coordinate keys.
        val intent = Intent(this, CodeRedeemedActivity::class.java)
        intent.putExtra(PRODUCT_ID, productId)
        intent.putExtra(REFERRAL_CODE, promoCode)
        intent.putExtra(LATITUDE, lat)
        intent.putExtra(LONGITUDE, lon)
        activity.startActivity(intent)
        activity.finish()
    }

    // Turns a server error code into a readable message; without a code the "already used" text is shown
    private fun mapResponse(response: String?,activity: Activity?): String? {
        // A null response needs a non-null activity. An unknown code such as "XYZ" matches no
        // branch and is shown as the raw text "XYZ".
        var message : String = response ?: activity!!.getString(R.string.promo_code_already_used)
        when (response) {
            "INVALID_CODE" -> message = getString(R.string.invalid_promo_code)
            "EXPIRED" -> message = getString(R.string.expired_promo_code)
            "OUT_OF_USES" -> message = getString(R.string.promo_code_not_in_use)
            "ALREADY_USED" -> message = getString(R.string.promo_code_already_used)
        }
        return message
    }

    private fun showFailureDialog(response: String?, activity: Activity) {
        // A null response becomes the already-used message through mapResponse.
        val responseToShow = mapResponse(response,activity)
        AlertDialog.Builder(activity)
            .setTitle("Error\n$responseToShow")
            .setPositiveButton("Retry") { dialog, which ->
                dialog.dismiss()
                // Retry finishes this activity and then finishes and relaunches the setup screen
                // for the given activity.
                finish()
                restartActivity(activity)
            }
            .setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
            .show()
    }

    /**
     * Redeemed event, which includes whether a purchase was required.
     */
    private fun logEvent(
        eventName: String, code: String, purchaseRequired: Boolean
    ) {
        cleverTapEventsLogger.logEvent(eventName, mapOf(
            "Code Used" to code,
            "Purchase Required" to purchaseRequired
        ))
    }

    /**
     * Code-only variant, used for the location-screen event under the key "Code".
     */
    private fun logEvent(
        eventName: String, code: String
    ) {
        cleverTapEventsLogger.logEvent(eventName, mapOf(
            "Code" to code
        ))
    }

    fun validatePromoCode(promoCode: String, lat: Double, lon: Double, postPromoCode: Boolean,
                          override: Boolean, locationRequired: Boolean, purchaseRequired: Boolean, activity: Activity,
                          progressBar: ProgressDialog) {
        // The progress dialog is dismissed first in both callbacks. On success the location event
        // is logged only when locationRequired is set, and the redeemed event is always logged.
        disposeOnDestroy(promoService.validatePromoCode(promoCode, lat, lon, override)
            .subscribe(
                { response: PromoCodeServiceResponse ->
                    if(progressBar.isShowing) progressBar.dismiss()
                    if(locationRequired) logEvent("Provider Code - Location Screen",
                    promoCode)
                    logEvent("Provider Code - Redeemed",
                        promoCode, purchaseRequired)
                    // The dialog is skipped if the activity is already finishing.
                    if(ContextUtils.isNotFinishing(activity))
                        showSuccessDialog(promoCode, activity)
                },
                { e ->
                    if(progressBar.isShowing) progressBar.dismiss()
                    val exception = e as APIServerException
                    when {
                        // Errors are classified by substring of the exception's string form.
                        // PURCHASE_NEEDED is tested first, so text containing both codes goes to
                        // the purchase screen.
                        exception.toString().contains("PURCHASE_NEEDED") -> {
                            val productId: String =
                                exception.productId
                            showNewScreen(productId, promoCode, lat, lon, activity)
                        }
                        exception.toString().contains("INVALID_CODE") -> {
                            showFailureDialog("INVALID_CODE", activity)
                        }
                        else -> {
                            // Any other failure passes the server's detail message to mapResponse.
                            // If that message is null, the already-used text is shown.
                            val response : String? = exception.detailMessage
                            showFailureDialog(response, activity)
                        }
                    }
                }
            ))
    }

    companion object {
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val REFERRAL_CODE = "REFERRAL_CODE"
        private const val LATITUDE = "Latitude"
        private const val LONGITUDE = "Longitude"
        /**
         * A single logger instance is shared by all instances and by both logEvent overloads.
         */
        private val cleverTapEventsLogger: CleverTapEventsLogger = CleverTapEventsLogger()
    }
}
