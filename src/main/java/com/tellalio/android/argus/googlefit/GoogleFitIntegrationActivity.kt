/*
 * Runs the screen where the user connects or disconnects Google Fit, while a presenter makes all
 * decisions and calls back into this activity's View methods to set the status label, show or hide
 * the two buttons and show error toasts. onCreate builds the presenter, passes it the caller's
 * screen name and wires the buttons to it, and later lifecycle calls are forwarded to it. Results
 * from the account chooser feed back into the same connection request the connect button makes.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.TintDrawableHelper

import kotlinx.android.synthetic.main.activity_google_fit_integration.*

class GoogleFitIntegrationActivity : BaseCommonActivity(), GoogleFitIntegrationContract.View {

    companion object {

        /**
         * The caller's screen name travels as an extra under SCREEN_FROM, and onCreate reads it
         * back and hands it to the presenter.
         */
        fun start(context: Context, screenFromName: String) {
            val intent = Intent(context, GoogleFitIntegrationActivity::class.java)
            intent.putExtra(SCREEN_FROM, screenFromName)
            context.startActivity(intent)
        }

        private val SCREEN_FROM = "screenFrom"
    }

    // Assigned once in onCreate before any listener can fire; every later use dereferences it with
    // !!, so onResume and onDestroy depend on onCreate having run first.
    private var presenter: GoogleFitIntegrationContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_fit_integration)

        initToolbar()

        // The activity is passed twice, once as the Context and once as the View the presenter
        // reports back to.
        presenter = GoogleFitIntegrationPresenterImpl(this, this)
        // This is null when the activity was launched without start(), and the presenter then
        // receives null.
        val screenFrom = intent.getStringExtra(SCREEN_FROM)
        presenter!!.onCreate(screenFrom)

        google_fit_connect_button.setOnClickListener {
            // The event is logged on every tap, before the presenter acts and whatever the
            // connection outcome.
            logCTEvents()
            presenter!!.onConnectionRequest()

        }
        google_fit_disconnect_button.setOnClickListener { presenter!!.onDisconnectRequest() }

        TintDrawableHelper(this).setupStatusBarBackgroundFromTheme(this)
    }

    private fun logCTEvents() {
        CleverTapEventsLogger().logEvent("Google Fit Enabled")
    }

    override fun onResume() {
        super.onResume()
        presenter!!.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told after the activity's own teardown has run.
        presenter!!.onDestroy()
    }

    private fun initToolbar() {
        // The back arrow is a text view that shows an icon-font glyph looked up by name, not an
        // image.
        toolbar_back_arrow.text = MaterialDesignIconMap.getInstance().get("arrow_left")
        toolbar_back_arrow.setOnClickListener { finish() }

        setToolBarBackgroundTheme(TintDrawableHelper(this))

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color))
    }

    private fun setToolBarBackgroundTheme(tintDrawableHelper: TintDrawableHelper) {
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar_main)
        toolbar_back_arrow.setTextColor(ContextCompat.getColor(this, R.color.white))

        ColorUtils.setToolbarTextAndIconColors(toolbar_main, ContextCompat.getColor(this, R.color.white))
    }

    // This handles the action bar's home/up item the same way as the custom back arrow, and every
    // other item goes to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // 0 = connected, 1 = connecting, 2 = disconnected
    override fun setConnectionStatus(status: Int) {
        // Only statuses 0, 1 and 2 are mapped, and any other value leaves both variables at 0.
        // textColorRes ends up holding a resolved color value, not a resource id.
        var textColorRes = 0
        var textRes = 0
        when (status) {
            0 -> {
                textColorRes = ContextCompat.getColor(this, R.color.green_color)
                textRes = R.string.google_fit_integration_status_connected
            }
            // Connecting and disconnected share the gray color and differ only in their text.
            1 -> {
                textColorRes = ContextCompat.getColor(this, R.color.user_details_gray)
                textRes = R.string.google_fit_integration_status_connecting
            }
            2 -> {
                textColorRes = ContextCompat.getColor(this, R.color.user_details_gray)
                textRes = R.string.google_fit_integration_status_disconnect
            }
        }
        curent_status.setTextColor(textColorRes)
        curent_status.setText(textRes)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the account chooser's request code is handled here. RESULT_OK repeats the
        // connection request, now with an account chosen, and any other result, such as a cancel,
        // shows the permission toast.
        if (requestCode == GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                presenter!!.onConnectionRequest()
            } else {
                showAuthorizationError()
            }
        }
    }

    override fun showAuthorizationError() {
        Toast.makeText(this, "Accepting permission is required to use Google Fit", Toast.LENGTH_SHORT).show()
    }

    override fun showGoogleFitError() {
        Toast.makeText(this, "Google Fit authorization error", Toast.LENGTH_SHORT).show()
    }

    override fun showOfflineError() {
        Toast.makeText(this,
                "Internet connection is required to make Google Fit connection",
                Toast.LENGTH_SHORT).show()
    }

    // GONE also removes the button from layout, so the remaining button takes up the space.
    override fun setConnectionButtonVisible(visible: Boolean) {
        google_fit_connect_button.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setDisconnectButtonVisible(visible: Boolean) {
        google_fit_disconnect_button.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
