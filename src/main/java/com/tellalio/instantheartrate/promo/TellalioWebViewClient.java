/*
 * Routes each link opened in a promo WebView. Web addresses load in place, "return:finish" closes
 * the owning activity, "window:" opens the rest of the address in a new FullScreenWebView, and
 * other schemes go to the system as a view intent. onReceivedError sets an error flag that
 * onPageFinished reads and clears.
 */
package com.tellalio.instantheartrate.promo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.instantheartrate.util.Log;

public class TellalioWebViewClient extends WebViewClient {
	private Activity activity;
	private final static String LOG_TAG = "TellalioWebViewClient";
	/**
	 * Set by a load error and cleared when that page finishes, so each failure hides only one
	 * page.
	 */
	private boolean loadingError = false;
	public TellalioWebViewClient(Activity act){
		activity = act;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i(LOG_TAG, url);
		boolean override = false;
		if(url.startsWith("http://") || url.startsWith("https://")){
			Log.i(LOG_TAG, "Normal URL");
			view.loadUrl(url);
			override = true;
		}else{
			// "return:" and "window:" are custom schemes used by the promo pages
			if(url.startsWith("return:")){
				Log.i(LOG_TAG, "Return URL");
				// For "return:finish" the command is "finish"; any other command is consumed
				// without action.
				String command = url.replace("return:", "");
				if(command.equals("finish")){
					activity.finish();
				}
				return true;
			}else if(url.startsWith("window:")){
				Log.i(LOG_TAG, "Window URL");
				Intent intent = new Intent(view.getContext(), FullScreenWebView.class);
				// Required because the view's context may be the application context, not an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Every "window:" occurrence is removed, so "window:page.html" passes "page.html".
				intent.putExtra("url", url.replace("window:", ""));
				view.getContext().startActivity(intent);
				return true;
			}
			try{
				Log.i(LOG_TAG, "Unknown URL");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
				override = true;
			}catch(Exception ex){
				ex.printStackTrace();
				override = false;
			}
		}
		return override;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		loadingError = true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A page whose load reported an error stays invisible until a later load succeeds.
		if(loadingError){
			view.setVisibility(View.INVISIBLE);
			loadingError = false;
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}
}
