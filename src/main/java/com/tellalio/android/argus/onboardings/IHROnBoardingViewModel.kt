/*
 * Holds the data and actions of the onboarding premium screens as LiveData that activities
 * observe. Its getters read premium configuration maps from AZB, publish a typed copy to a
 * LiveData and return the raw map, so callers can read fields the typed copy lacks. initPayment
 * must run before paymentManager is used. The manager is released on the observing activity's
 * ON_DESTROY and checked again when the view model is cleared. Navigation goes through static
 * start helpers, and navigateAway tells the caller to finish.
 */
package com.tellalio.android.argus.onboardings

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.tellalio.android.argus.ads.PaymentManager
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class IHROnBoardingViewModel(application: Application) : DisposableViewModel(application),
    LifecycleObserver {

    /**
     * Set to true only after fine location is granted; nothing here resets it.
     */
    var onLocationRequested: MutableLiveData<Boolean> = MutableLiveData()
    lateinit var paymentManager: PaymentManager
    /**
     * Carries no data; any value set means the observing screen should finish.
     */
    var navigateAway: MutableLiveData<Any> = MutableLiveData()
    var workoutProgramData: MutableLiveData<WorkoutPrograms> = MutableLiveData()
    var trialCancelPopupData: MutableLiveData<PremiumCancelledData> = MutableLiveData()

    fun initPayment(activity: DisposableActivity) {
        // Built with the activity passed in, so each call replaces any manager made by an earlier
        // call.
        paymentManager = PaymentManager(activity)
        paymentManager.init()
    }

    fun onLocationRequested(activity: DisposableActivity) {
        // On grant the LiveData becomes true; for refusal IfNotGrantedThen.DO_NOTHING is passed,
        // so onLocationRequested keeps its value.
        PermissionsHandler.withContextOf(activity)
            .tryToObtain(Permission.ACCESS_FINE_LOCATION, IfGrantedThen {
                onLocationRequested.value = true
            }, IfNotGrantedThen.DO_NOTHING)
    }

    fun getWorkoutPremiumProgramFeature(): HashMap<String, Any>? {
        val premiumProgramFeatures = AZB.getPremiumProgramFeatures()
        if (premiumProgramFeatures != null) {
            // Any?.toString() turns a missing text key into the string "null", whereas
            // "purchase-btn" and "feature-icon-color" must be present because their non-null casts
            // throw.
            val headerTitle = premiumProgramFeatures["header-title"].toString()
            val bottomText = premiumProgramFeatures["bottom-text"].toString()
            val purchaseBtn = premiumProgramFeatures["purchase-btn"] as HashMap<String, Any>
            val features = premiumProgramFeatures["features"] as ArrayList<HashMap<String, Any>>?
            val iconColor = premiumProgramFeatures["feature-icon-color"] as String
            workoutProgramData.value = WorkoutPrograms(
                headerTitle,
                bottomText, purchaseBtn, features, iconColor
            )
            // The raw map is returned as well, so callers can read keys that WorkoutPrograms does
            // not carry.
            return premiumProgramFeatures
        }
        return null
    }

    fun getPremiumCancelledPopup(): HashMap<String, Any>? {
        val premiumCancelledPopup = AZB.getPremiumCancelledPopup()
        if (premiumCancelledPopup != null) {
            // Same pattern as above: missing texts become "null", and a missing "purchase-btn"
            // throws at the cast.
            val headerTitle = premiumCancelledPopup["header-title"].toString()
            val headerSubtitle = premiumCancelledPopup["header-sub-title"].toString()
            val featureTitle = premiumCancelledPopup["feature-title"].toString()
            val purchaseBtn = premiumCancelledPopup["purchase-btn"] as HashMap<String, Any>
            val bottomTitle = premiumCancelledPopup["bottom-title"].toString()
            val bottomSubtitle = premiumCancelledPopup["bottom-sub-title"].toString()
            // Assigning value instead of posting requires the main thread and stores the data at
            // once, so observers registered afterwards still receive it.
            trialCancelPopupData.value = PremiumCancelledData(
                headerTitle, headerSubtitle, featureTitle, purchaseBtn,
                bottomTitle, bottomSubtitle
            )
            return premiumCancelledPopup
        }
        return null
    }

    fun callTermsAndServices(activity: DisposableActivity) {
        TermsAndConditionsActivity.start(activity)
    }

    fun callPremiumPurchaseActivity(activity: DisposableActivity) {
        PremiumPurchaseActivity.start(activity)
        // Set after the start call, so the observing activity finishes only once the premium
        // screen has been requested.
        navigateAway.value = Any()
    }

    override fun onCleared() {
        clearPaymentManager()
        super.onCleared()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clearPaymentManager() {
        // The guard covers a view model whose initPayment never ran; this method runs both on
        // ON_DESTROY and from onCleared.
        if (this::paymentManager.isInitialized)
            paymentManager.release()
    }
}
