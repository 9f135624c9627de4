package com.tellalio.android.common.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tellalio.android.common.util.RegistrationCallback;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView of the app's HTML pages: JavaScript on, links routed by a {@link TellalioWebViewClient}
 * (commands, return and window links), progress reported to its callback, scripts that run when
 * each page starts, triggers of window events, and the sign-in callback the pages reach through
 * "tellalio://trigger?name=...".
 */
public class TellalioWebView extends WebView {
	private TellalioWebViewClient client;
	RegistrationCallback registrationCallback;
	private final List<String> beforeStarted = new ArrayList<String>();
	private final Map<String, String> results = new HashMap<String, String>();
	private String logTag = "TellalioWebView";

	public TellalioWebView(Context context) {
		super(context);
		init(context instanceof Activity ? (Activity) context : null);
	}

	public TellalioWebView(Activity activity) {
		super(activity);
		init(activity);
	}

	public TellalioWebView(Activity activity, AttributeSet attrs, int defStyle) {
		super(activity, attrs, defStyle);
		init(activity);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Activity activity) {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		client = new TellalioWebViewClient(activity);
		client.setWebView(this);
	}

	/** The usual set-up of a page view: the link client for this activity, progress and the log tag. */
	public void standardInit(Activity activity, String parentLogTag) {
		enableWebViewClient(activity);
		enableWebChromeClient();
		setParentLogTag(parentLogTag);
	}

	public void enableWebViewClient(Activity activity) {
		client.activity = activity;
		setWebViewClient(client);
	}

	public void enableWebChromeClient() {
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (client.getCallback() != null) {
					client.getCallback().onProgress(newProgress);
				}
			}
		});
	}

	public TellalioWebViewClient getTellalioWebViewClient() {
		return client;
	}

	public void setCallback(TellalioWebViewClientCallback callback) {
		client.setCallback(callback);
	}

	public void setParentLogTag(String tag) {
		logTag = tag + "/TellalioWebView";
	}

	public void setRegistrationCallback(RegistrationCallback callback) {
		registrationCallback = callback;
		if (callback != null) {
			callback.register(this);
		}
	}

	/** The script (a "javascript:" URL) runs each time a page starts loading. */
	public void execBeforeStarted(String script) {
		beforeStarted.add(script);
	}

	void runBeforeStarted() {
		for (String script : beforeStarted) {
			loadUrl(script);
		}
	}

	public void setCacheEnabled(boolean enabled) {
		getSettings().setCacheMode(enabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
	}

	/** Fires the window event named by the pair with its value on the page. */
	public void trigger(BasicNameValuePair pair) {
		loadUrl(String.format("javascript:$(window).trigger('%s', '%s');", pair.getName(),
				pair.getValue() == null ? "" : pair.getValue().replace("'", "\\'")));
	}

	/**
	 * Runs the script on the page. The page answers later, so this returns the script's latest
	 * answer, or defaultValue until there is one.
	 */
	public String executeJavascript(final String script, String defaultValue) {
		evaluateJavascript(script, value -> {
			if (value != null && !value.equals("null")) {
				synchronized (results) {
					results.put(script, value.replaceAll("^\"|\"$", ""));
				}
			}
		});
		synchronized (results) {
			return results.containsKey(script) ? results.get(script) : defaultValue;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (t > oldt && t + getHeight() >= (int) (getContentHeight() * getScale()) && client.getCallback() != null) {
			client.getCallback().onPageEnd();
		}
	}
}
