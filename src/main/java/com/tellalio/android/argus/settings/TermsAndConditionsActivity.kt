/*
 * Shows a terms and privacy page in a WebView under a themed toolbar. onCreate inflates the
 * layout, wires the back arrow to finish(), sets the title, shows and themes the toolbar, and then
 * starts the page load. A progress dialog is shown before loading begins and is dismissed from the
 * WebViewClient's onPageFinished callback. The companion start() launches the activity with
 * SINGLE_TOP.
 */
package com.tellalio.android.argus.settings

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView

class TermsAndConditionsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_terms_services)
        initBackArrow()
        findViewById<TextView>(R.id.activity_with_fragment_toolbar_textview).text =
            getString(R.string.terms_privacy)
        val mToolbar = findViewById<FillingView>(R.id.main_menu_toolbars)
        mToolbar.visibility = View.VISIBLE
        setToolBarBackgroundTheme(mToolbar)
        setWebView()
    }

    private fun setToolBarBackgroundTheme(mToolbar: FillingView) {
        TintDrawableHelper(this).setupToolbarBackgroundFromTheme(mToolbar)
        ColorUtils.setToolbarTextAndIconColors(
            mToolbar,
            ContextCompat.getColor(this, R.color.white)
        )
    }

    private fun setWebView() {
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
        webView.settings.builtInZoomControls = true
        // Wide viewport together with overview mode makes the page open zoomed out to the screen
        // width, and builtInZoomControls still allows pinch zoom.
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.loading))
        // The dialog is shown before the load starts, and its only dismissal is in onPageFinished
        // below.
        progressDialog.show()
        // The client is attached before loadUrl, so the first onPageFinished of this load reaches
        // it.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hide the loading indicator once the page is ready
                if (!isFinishing && progressDialog.isShowing) {
                    // onPageFinished can fire more than once, for example after a redirect, so the
                    // isShowing check turns later calls into no-ops. The isFinishing check avoids
                    // touching the dialog while the activity is closing.
                    progressDialog.dismiss()
                }
            }
        }
        webView.loadUrl("https://vendor-site.example/page/privacypolicy")
    }

    private fun initBackArrow() {
        var mArrow = findViewById<CenteredCustomFontView>(
            R.id.toolbar_back_arrow
        )
        // The arrow is an icon-font glyph looked up by name and shown as text.
        mArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left")
        mArrow.setOnClickListener { finish() }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, TermsAndConditionsActivity::class.java)
            // With SINGLE_TOP, an instance already at the top of the task is reused instead of a
            // second one being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }
}
