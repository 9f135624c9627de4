/*
 * Validates a promo code through PromoCodeService and sends the user to one of three outcomes: a
 * success dialog, a purchase screen, or a failure dialog with retry. validatePromoCode is the
 * entry point. Its result callbacks dismiss the caller's progress dialog, then call
 * showSuccessDialog, showNewScreen or showFailureDialog. The success dialog's continue button
 * either rechecks premium status for a signed-in user or caches the code and opens authentication.
 * Most methods act on a passed-in Activity as well as on this one, and subscriptions are handed to
 * disposeOnDestroy.
 */
package com.tellalio.android

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.APIServerException
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.service.PromoCodeService
import com.tellalio.android.argus.service.PromoCodeServiceImpl
import com.tellalio.android.argus.utils.framework.DisposableActivity

import io.reactivex.functions.Consumer

class RedeemPromoCodeActivity : DisposableActivity() {

    /**
     * Created in onCreate. validatePromoCode and handleContinueClick read it, so calling them
     * before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var promoService: PromoCodeService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        promoService = PromoCodeServiceImpl()
    }

    /**
     * Builds a title-less dialog from the custom success layout on the given activity and passes
     * promoCode through to the continue handler.
     */
    internal fun showSuccessDialog(promoCode: String?, activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_success_dialog)

        // The register-account row is hidden once a default session exists, so only users without
        // one see it.
        if (SessionController.getDefaultSession() != null) {
            hideRegisteredAccountView(dialog)
        }

        val continueLayout = dialog.findViewById<View>(R.id.continueLayout) as LinearLayout
        // Continue runs handleContinueClick before dismissing the dialog.
        continueLayout.setOnClickListener {
            handleContinueClick(activity, promoCode!!)
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun hideRegisteredAccountView(dialog: Dialog) {
        val registerTextView = dialog.findViewById<View>(R.id.registerAccountView) as LinearLayout
        registerTextView.visibility = View.GONE
    }

    private fun handleContinueClick(activity: Activity, promoCode: String) {
        val context = activity as Context
        val isUserLoggedIn: Boolean = SessionController.isUserLoggedIn()

        when {
            // Signed in: premium status is rechecked, and the activity closes once the Single
            // emits, whether it succeeds or fails, because the two-argument subscriber receives
            // both.
            isUserLoggedIn -> {
                val single = PremiumStatusHandler().checkAndSetUserStatus()

                val disposable = single.subscribe { _, _ ->
                    activity.finish()
                }

                disposeOnDestroy(disposable)
            }
            else -> {
                // Not signed in: the code is stored through promoService before authentication
                // starts, since this branch does not redeem it.
                promoService.cachePromoCode(promoCode, context)
                AuthenticationActivity.start(context)
            }
        }
    }


    /**
     * Closes the given activity and opens ProviderCodeSetUpActivity with the flag true. Both
     * overridePendingTransition(0, 0) calls turn off the exit and enter animations. A null
     * activity does nothing.
     */
    private fun restartActivity(activity: Activity?) {
        if (activity != null) {
            activity.finish()
            activity.overridePendingTransition(0, 0)
            ProviderCodeSetUpActivity.start(this, true)
            activity.overridePendingTransition(0, 0)
        }
    }

    internal fun showNewScreen(productId: String, promoCode: String, lat: Double, lon: Double, activity: Activity) {
        // The analytics event carries the code and the product ID taken from the server error.
        val revValues = mapOf("Code" to promoCode, "Product ID" to productId)

        cleverTapEventsLogger.logEvent("Provider Code - Location Screen", revValues)


        // The intent is built on this activity but started from the passed one, which is then
        // finished. The four extras use the companion keys.
        val intent = Intent(this, CodeRedeemedActivity::class.java)
        intent.putExtra(PRODUCT_ID, productId)
        intent.putExtra(REFERRAL_CODE, promoCode)
        intent.putExtra(LATITUDE, lat)
        intent.putExtra(LONGITUDE, lon)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * The default text is the already-used message. A non-null response replaces it, and the four
     * known codes are then swapped for localized strings. For example, null gives the already-used
     * text, "EXPIRED" gives expired_promo_code, and an unknown "SERVER_BUSY" is shown as it is.
     */
    private fun mapResponse(response: String?, activity: Activity): String {
        var responsePrint = activity.getString(R.string.promo_code_already_used)

        if (response != null) {
            responsePrint = response
        }

        when (response) {
            "INVALID_CODE" -> responsePrint = getString(R.string.invalid_promo_code)
            "EXPIRED" -> responsePrint = getString(R.string.expired_promo_code)
            "OUT_OF_USES" -> responsePrint = getString(R.string.promo_code_not_in_use)
            "ALREADY_USED" -> responsePrint = getString(R.string.promo_code_already_used)
        }
        return responsePrint
    }

    internal fun showFailureDialog(response: String?, activity: Activity) {
        val responsePrint = mapResponse(response, activity)

        // Retry finishes this activity, then restartActivity closes the passed one and reopens the
        // code setup screen. Cancel only dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle("Error\n$responsePrint")
            .setPositiveButton("Retry") { dialog, _i ->
                dialog.dismiss()
                finish()
                restartActivity(activity)
            }
            .setNegativeButton("Cancel") { dialog, _i -> dialog.dismiss() }
            .show()
    }

    /**
     * This overload also records whether a purchase is required, and stores the code under a
     * different key from the one-argument version.
     */
    internal fun logEvent(eventName: String, code: String, purchaseRequired: Boolean) {
        val revValues = mapOf("Code Used" to code, "Purchase Required" to purchaseRequired)

        cleverTapEventsLogger.logEvent(eventName, revValues)

    }

    internal fun logEvent(eventName: String, code: String) {
        val revValues = mapOf("Code" to code)

        cleverTapEventsLogger.logEvent(eventName, revValues)

    }


    /**
     * Sends the code, location and override flag to the service. In both callbacks the progress
     * dialog is dismissed first, but only if it is still showing.
     */
    fun validatePromoCode(
        promoCode: String,
        lat: Double,
        lon: Double,
        postPromoCode: Boolean,
        override: Boolean,
        locationRequired: Boolean,
        purchaseRequired: Boolean,
        activity: Activity,
        progressBar: ProgressDialog
    ) {


        val single = promoService.validatePromoCode(promoCode, lat, lon, override)

        val disposable = single.subscribe(
            Consumer {
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                showSuccessDialog(promoCode, activity)
            },
            Consumer {
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                // The error is treated as an APIServerException and classified by searching its
                // toString text.
                val apiServerException = it as APIServerException

                // Order matters: text containing PURCHASE_NEEDED goes to the purchase screen even
                // if it also mentions INVALID_CODE. Any other error shows its detailMessage, which
                // mapResponse translates when it is a known code.
                when {
                    apiServerException.toString().contains("PURCHASE_NEEDED") -> {
                        val productId = apiServerException.productId
                        showNewScreen(productId, promoCode, lat, lon, activity)
                    }
                    apiServerException.toString().contains("INVALID_CODE") -> {
                        showFailureDialog("INVALID_CODE", activity)
                    }
                    else -> {
                        showFailureDialog(apiServerException.detailMessage, activity)
                    }
                }
            }
        )

        // Handed to this activity's disposeOnDestroy, not the passed activity's.
        disposeOnDestroy(disposable)
    }


    companion object {
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val REFERRAL_CODE = "REFERRAL_CODE"
        private const val LATITUDE = "Latitude"
        private const val LONGITUDE = "Longitude"

        /**
         * A single logger in the companion is shared by every instance of this activity.
         */
        private var cleverTapEventsLogger: CleverTapEventsLogger = CleverTapEventsLogger()
    }
}
