/*
 * Drives the Google Fit integration screen by asking the service whether integration is enabled
 * and showing that as a status code and as which of the connect or disconnect buttons is visible.
 * Connect and disconnect requests subscribe to the service, and each outcome, success or error,
 * ends by re-reading the real state through showStatus, so the connecting status is replaced once
 * any result arrives. All subscriptions go into one CompositeDisposable that onDestroy clears.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import com.tellalio.android.argus.utils.Log
import io.reactivex.disposables.CompositeDisposable

/**
 * Connects or disconnects Google Fit for the integration screen and shows the outcome on its view.
 */
class GoogleFitIntegrationPresenterImpl(
    private val activity: Activity,
    private val view: GoogleFitIntegrationContract.View,
    private val googleFitService: GoogleFitService = GoogleFitServiceImpl()
) : GoogleFitIntegrationContract.Presenter {

    private val disposables = CompositeDisposable()

    override fun onCreate(screenFrom: String?) {
        Log.d(TAG, "opened from $screenFrom")
        showStatus()
    }

    override fun onConnectionRequest() {
        view.setConnectionStatus(STATUS_CONNECTING)
        disposables.add(googleFitService.enableIntegration(activity).subscribe({ event ->
            when (event) {
                // A connection needs no message; showStatus below shows it.
                GoogleFitConnectionEvent.CONNECTED -> {}
                GoogleFitConnectionEvent.AUTHORIZATION_FAILURE,
                GoogleFitConnectionEvent.MISSING_ANDROID_PERMISSION -> view.showAuthorizationError()
                GoogleFitConnectionEvent.INTERNET_FAILURE -> view.showOfflineError()
                else -> view.showGoogleFitError()
            }
            showStatus()
        }, { error ->
            Log.e(TAG, error)
            view.showGoogleFitError()
            showStatus()
        }))
    }

    override fun onDisconnectRequest() {
        disposables.add(googleFitService.disableIntegration(activity).subscribe({ showStatus() }, { error ->
            Log.e(TAG, error)
            view.showGoogleFitError()
            showStatus()
        }))
    }

    override fun onResume() {
        showStatus()
    }

    override fun onDestroy() {
        // clear() disposes pending requests but, unlike dispose(), leaves the container usable for
        // later additions.
        disposables.clear()
    }

    private fun showStatus() {
        val connected = googleFitService.isIntegrationEnabled()
        view.setConnectionStatus(if (connected) STATUS_CONNECTED else STATUS_DISCONNECTED)
        view.setConnectionButtonVisible(!connected)
        view.setDisconnectButtonVisible(connected)
    }

    companion object {
        private const val TAG = "GoogleFitIntegration"
        private const val STATUS_CONNECTED = 0
        private const val STATUS_CONNECTING = 1
        private const val STATUS_DISCONNECTED = 2
    }
}
