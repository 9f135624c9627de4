package com.tellalio.android.common.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.common.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes the links of a TellalioWebView. "tellalio://command/arg...?query" goes to the callback as
 * a command (the query, with its "?", is the last argument; "tellalio://trigger?name=x" goes to the
 * view's registration callback and "tellalio://share" is a share request); "return:js" hands the
 * JavaScript back; "window:url" opens url in the window activity when one is enabled; http(s)
 * and file links load in the view, others go to the app that handles them.
 */
public class TellalioWebViewClient extends WebViewClient {
	Activity activity;
	private TellalioWebViewClientCallback callback;
	private Class<?> windowActivity;
	private TellalioWebView tellalioWebView;

	public TellalioWebViewClient(Activity activity) {
		this.activity = activity;
	}

	void setWebView(TellalioWebView view) {
		tellalioWebView = view;
	}

	public void setCallback(TellalioWebViewClientCallback callback) {
		this.callback = callback;
	}

	public TellalioWebViewClientCallback getCallback() {
		return callback;
	}

	/** "window:" links open in this activity, with the URL as extra "url". */
	public void enableWindowTag(Class<?> windowActivity) {
		this.windowActivity = windowActivity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("tellalio://")) {
			Uri uri = Uri.parse(url);
			List<String> params = new ArrayList<String>();
			params.add(uri.getHost());
			params.addAll(uri.getPathSegments());
			if (uri.getEncodedQuery() != null) {
				params.add("?" + uri.getEncodedQuery());
			}
			if (params.get(0).equals("trigger") && tellalioWebView != null && tellalioWebView.registrationCallback != null) {
				tellalioWebView.registrationCallback.onTrigger(uri.getEncodedQuery() == null ? "" : "?" + uri.getQuery());
			} else if (params.get(0).equals("share") && callback != null) {
				callback.onShareRequested();
			} else if (callback != null) {
				callback.onTellalioCommand(view, params.toArray(new String[0]));
			}
			return true;
		}
		if (url.startsWith("return:")) {
			if (callback != null) {
				callback.onReturn(url.substring("return:".length()));
			}
			return true;
		}
		if (url.startsWith("window:")) {
			if (windowActivity != null) {
				Intent intent = new Intent(view.getContext(), windowActivity);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url", url.substring("window:".length()));
				view.getContext().startActivity(intent);
			}
			return true;
		}
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			(activity != null ? activity : view.getContext()).startActivity(intent);
		} catch (Exception e) {
			Log.e("TellalioWebViewClient", "No app for " + url);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (tellalioWebView != null) {
			tellalioWebView.runBeforeStarted();
		}
		if (callback != null) {
			callback.onPageStarted(view, url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (callback != null) {
			callback.onPageFinished(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (callback != null) {
			callback.onError(errorCode, description, failingUrl);
		}
	}
}
