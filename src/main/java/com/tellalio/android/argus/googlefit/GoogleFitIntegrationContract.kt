/*
 * Pairs the Google Fit integration screen's view with its presenter: the presenter gets lifecycle
 * and button callbacks and drives the status, error messages and button visibility through the
 * view.
 */
package com.tellalio.android.argus.googlefit

interface GoogleFitIntegrationContract {

    interface View {
        /** 0 = connected, 1 = connecting, 2 = disconnected */
        fun setConnectionStatus(status: Int)
        fun showAuthorizationError()
        fun showGoogleFitError()
        fun showOfflineError()
        fun setConnectionButtonVisible(visible: Boolean)
        fun setDisconnectButtonVisible(visible: Boolean)
    }

    interface Presenter {
        fun onCreate(screenFrom: String?)
        fun onConnectionRequest()
        fun onDisconnectRequest()
        fun onResume()
        fun onDestroy()
    }
}
