/*
 * Onboarding screen that offers to connect Google Fit for step counting, with a sync button and a
 * skip button. Sync subscribes to the service's connection events, and only a CONNECTED event goes
 * on to authorizing the step counter. Authorization success saves the preference, broadcasts the
 * change and opens the completion screen that a subclass supplies. Every other event or error
 * shows the same toast and keeps the user here. Subscriptions are handed to disposeOnDestroy so
 * they end with the activity, and an accepted account-chooser result re-enters the sync path.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

abstract class GoogleFitSyncActivity : DisposableActivity() {

    private val rawCaloriesColor = R.color.calories_color
    private val caloriesColor: Int
        get() = ContextCompat.getColor(this, rawCaloriesColor)

    private lateinit var stepCounter: SensorsGoogleFitStepCounter
    lateinit var googleFitService: GoogleFitService

    /**
     * Lazy, so the logger is only built on first use inside onCreate, once the activity can serve
     * as its context.
     */
    private val appEventsLogger by lazy { AppEventsLogger.newLogger(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_googlefit_sync)

        // Both lateinit fields are set here, so reading them before onCreate throws
        // UninitializedPropertyAccessException.
        stepCounter = SensorsGoogleFitStepCounter()
        googleFitService = GoogleFitServiceImpl()

        initBackArrow()
        logOnboardingGoogleFit()

        val bottomLayout = findViewById<LinearLayout>(R.id.bottomlayout)
        UiUtils.changeDrawableBackground(bottomLayout, this, R.color.white)

        val googleFitTextView = findViewById<XMLTypefaceTextView>(R.id.googleFitText)
        googleFitTextView.text =
            getString(R.string.google_fit_text, getString(R.string.app_name))

        val syncTextView = findViewById<XMLTypefaceTextView>(R.id.syncGoogleFit)
        // Each tap starts a fresh subscription to the connection events, then logs value 1 under
        // the "synch" key.
        syncTextView.setOnClickListener {
            handleStepCounterChange()
            logOnboardingGfitConnected(SYNC_CLICKED_LOG_VALUE)
        }

        val skipTextView = findViewById<XMLTypefaceTextView>(R.id.skip)
        // Skipping logs value 0 and leaves the Google Fit preference untouched.
        skipTextView.setOnClickListener {
            logOnboardingGfitConnected(SYNC_SKIPPED_LOG_VALUE)
            navigateToSyncCompletionActivity()
            // finish() comes after startActivity, so pressing back on the completion screen does
            // not return here.
            finish()
        }
    }

    /**
     * The value is 1 for a sync tap and 0 for a skip, sent as an int parameter of the connected
     * event.
     */
    private fun logOnboardingGfitConnected(synch: Int) {
        val params = Bundle()
        params.putInt(SYNCH_LOG_KEY, synch)
        appEventsLogger.logEvent(AA_ONBOARDING_GFIT_CONNECTED_LOG_EVENT_NAME, params)
    }

    private fun logOnboardingGoogleFit() {
        appEventsLogger.logEvent(AA_ONBOARDING_GFIT_LOG_EVENT_NAME)
    }

    private fun handleStepCounterChange() {
        val googleFitConnectionEvents: Observable<GoogleFitConnectionEvent> =
            googleFitService.enableIntegration(this)

        // An error in the stream is logged with the class-name tag and then treated like a failure
        // event, so the user sees one toast either way.
        val disposable = googleFitConnectionEvents.subscribe(
            { googleFitConnectionEvent -> onGoogleFitConnectionEvent(googleFitConnectionEvent) },
            { throwable ->
                Log.e(TAG, throwable)
                onGoogleFitAuthorizationFailed()
            })

        disposeOnDestroy(disposable)
    }

    private fun onGoogleFitConnectionEvent(googleFitConnectionEvent: GoogleFitConnectionEvent) {
        // The five failure kinds all show the same toast, so the user cannot tell them apart. Only
        // CONNECTED moves on.
        when (googleFitConnectionEvent) {
            GoogleFitConnectionEvent.PLAY_SERVICES_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.AUTHORIZATION_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.INTERNET_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.MISSING_ANDROID_PERMISSION -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.DISCONNECTED -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.CONNECTED -> authorizeGoogleFitClient()
        }
    }

    private fun onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.google_fit_error, Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the account-chooser result is handled here. On success the connection request
        // runs again with the granted account, so the integration is enabled and the step
        // counter authorized. Any other result code shows the error toast and stays here.
        if (requestCode == GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                handleStepCounterChange()
            } else {
                onGoogleFitAuthorizationFailed()
            }
        }
    }

    /**
     * Subclasses decide where both the skip path and a successful authorization lead.
     */
    abstract fun getSyncCompletionIntent(): Intent

    private fun navigateToSyncCompletionActivity() {
        startActivity(getSyncCompletionIntent())
    }

    private fun authorizeGoogleFitClient() {
        val completable = stepCounter.authorize(this)

        // On success a toast is shown, step-counting listeners are notified, Google Fit use is
        // saved, and the completion screen replaces this one. On error only the failure toast is
        // shown and the preference is left unchanged.
        val dis = completable.subscribe(Action {
            Toast.makeText(this@GoogleFitSyncActivity, "Google Fit connected!", Toast.LENGTH_LONG)
                .show()
            sendEnableGoogleFitBroadcast()
            SharedPreferencesHelper.setUseGoogleFit(true)
            navigateToSyncCompletionActivity()
            finish()
        }, Consumer<Throwable> { onGoogleFitAuthorizationFailed() })

        disposeOnDestroy(dis)
    }

    private fun sendEnableGoogleFitBroadcast() {
        // The action string and the boolean "googleFit" extra must match whatever receiver listens
        // for a change of step-counting method.
        val intent = Intent("com.tellalio.android.argus.service_step_counting_method_changed")
        intent.putExtra("googleFit", true)
        sendBroadcast(intent)
    }

    companion object {
        /**
         * The fully qualified class name is used as the log tag in the error handler.
         */
        private val TAG = GoogleFitSyncActivity::class.java.name
        private const val SYNCH_LOG_KEY = "synch"
        private const val SYNC_CLICKED_LOG_VALUE = 1
        private const val SYNC_SKIPPED_LOG_VALUE = 0
        private const val AA_ONBOARDING_GFIT_CONNECTED_LOG_EVENT_NAME =
            "AA_onboarding_gfit_connected"
        private const val AA_ONBOARDING_GFIT_LOG_EVENT_NAME = "AA_onboarding_gfit"
    }

    private fun initBackArrow() {
        val toolbarBackArrow =
            findViewById<CenteredCustomFontView>(com.tellalio.instantheartrate.full.R.id.toolbar_back_arrow)
        // The arrow glyph is looked up under the "arrow_left" key and shown as the view's text.
        toolbarBackArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()

        // The back arrow only closes this screen. It logs no event and opens no completion screen.
        toolbarBackArrow.setOnClickListener {
            finish()
        }
    }
}
