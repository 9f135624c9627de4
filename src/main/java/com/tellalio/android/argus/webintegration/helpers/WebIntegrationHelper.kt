/*
 * Calls global functions of the page loaded in a WebView, copies text to the clipboard and shows a
 * short confirmation.
 */
package com.tellalio.android.argus.webintegration.helpers

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/** The native side of the web pages: calls into the page's scripts, and the clipboard. */
object WebIntegrationHelper {

    fun openNewChallenge(webView: WebView) {
        // The result callback is null, so the function's return value is dropped; like any WebView
        // call, this belongs on the main thread.
        webView.evaluateJavascript("openNewChallenge()", null)
    }

    fun finishInvitingFriends(webView: WebView) {
        webView.evaluateJavascript("finishInvitingFriends()", null)
    }

    fun copyToClipboard(activity: Activity, text: String, onCopied: () -> Unit) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text serves as both the clip's label and its content; onCopied runs right after, on
        // the same thread.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        onCopied()
    }

    fun showSuccessMessage(activity: Activity, @StringRes message: Int, view: View) {
        // The snackbar attaches to a suitable parent of the given view.
        Snackbar.make(view, activity.getString(message), Snackbar.LENGTH_SHORT).show()
    }
}
