/*
 * Shows a prompt offering to connect an external glucose data account, with one control to connect
 * and one to dismiss. Connecting builds an authorize URL from the server URI stored in
 * SecretSettingsPreferences and opens it through FullScreenWebViewActivity. Either choice finishes
 * this activity.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.view.XMLTypefaceTextView

class CGMActivity : AppCompatActivity() {

    companion object {

        /**
         * Request code handed to FullScreenWebViewActivity.startForJsonResult when the authorize
         * page is opened.
         */
        const val ACTIVITY_CONNECT_REQUEST_CODE = 20167

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, CGMActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cgm)
        if ("ihr".equals("GB", ignoreCase = true))
            //track onboarding dexcom viewed
            CleverTapEventsLogger().logEvent("Onboarding - Dexcom Prompt Viewed")
        val connectNowButton = findViewById<AppCompatButton>(R.id.connectNow)
        connectNowButton.setOnClickListener {
            val url = buildConnectAndSettingsUri()
            FullScreenWebViewActivity.startForJsonResult(this, ACTIVITY_CONNECT_REQUEST_CODE, url, false)
            // The prompt closes right after launching the web view, so it does not reappear when
            // the web view is left.
            finish()
        }
        val notNowText = findViewById<XMLTypefaceTextView>(R.id.notNow)
        notNowText.setOnClickListener {
            finish()
        }
    }

    /**
     * The path is appended encoded, so its slashes stay segment separators: a server URI ending in
     * /api becomes /api/v2/connect/<provider>/authorize.
     */
    private fun buildConnectAndSettingsUri(): Uri {
        var settings = SecretSettingsPreferences.getInstance(AppContextProvider.getContext())
        return settings.serverUri.buildUpon()
                .appendEncodedPath(String.format("v2/connect/%s/authorize", "dexcom"))
                .build()
    }
}
