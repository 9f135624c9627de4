/*
 * Opens the knowledge base URL from resources in a full-screen web view.
 */
package com.tellalio.android.argus.rate

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R

/** The help pages (knowledge base) in a web view. */
class KnowledgeBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_knowledge_base)
        val webView = WebView(this)
        // Without a WebViewClient, tapped links would open in an external browser; with it they
        // load in this view.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(getString(R.string.settings_knowledge_base_url))
    }
}
