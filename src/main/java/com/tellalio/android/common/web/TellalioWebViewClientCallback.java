package com.tellalio.android.common.web;

import android.webkit.WebView;

/**
 * Events of a TellalioWebView: page progress and errors, "return:" links, scrolling to the end
 * of the page, share requests and the page's commands ("tellalio://command/argument...").
 */
public interface TellalioWebViewClientCallback {
	void onReturn(String JSFunction);

	void onProgress(int progress);

	void onPageStarted(WebView view, String url);

	void onPageFinished(WebView view, String url);

	void onPageEnd();

	void onError(int errorCode, String description, String url);

	void onTellalioCommand(WebView view, String[] params);

	void onShareRequested();
}
