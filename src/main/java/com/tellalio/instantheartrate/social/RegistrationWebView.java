/*
 * Activity that loads the URL given in EXTRA_URL into a full-screen TellalioWebView and waits for
 * the page to send a returnJson command through the web view callback. That command's payload goes
 * back to the caller as the "JSON" extra with RESULT_OK. Closing, or a missing URL extra, returns
 * RESULT_CANCELED. A progress dialog follows page loading.
 */
package com.tellalio.instantheartrate.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClientCallback;
import com.tellalio.instantheartrate.R;

public class RegistrationWebView extends Activity implements TellalioWebViewClientCallback {
	
	/**
	 * Request codes the caller passes to startActivityForResult; Registration uses
	 * REQUEST_TWITTER.
	 */
	public static final int REQUEST_TWITTER = 5001;
	public static final int REQUEST_FACEBOOK = 5002;
	public static final int REQUEST_EMAIL= 5003;
	
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TOKEN = "oauth_token";
	public static final String EXTRA_VERIFIER = "oauth_verifier";
	public static final String EXTRA_TRIGGER = "trigger";
	public static final String EXTRA_ID = "oauth_id";
	
	
	
	private ProgressDialog progressDialog;
	private TellalioWebView webView;
	private LinearLayout main;
	private ImageView close;

	/**
	 * Filled only by onTellalioCommand. Closing by any other way leaves the default RESULT_CANCELED.
	 */
	private Intent result = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		System.currentTimeMillis();
		
		this.setContentView(R.layout.full_screen_webview);
		
		this.progressDialog = new ProgressDialog(this);
    	
    	main = (LinearLayout)findViewById(R.id.webView_holder);
    	
    	close = (ImageView)findViewById(R.id.webView_close);
    	
    	close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
    	
    	webView = new TellalioWebView(this);
    	webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    	webView.setCallback(this);
    	webView.standardInit(this,"RegistrationWebView");
   
    	main.addView(webView);
    	
    	// If the Intent has no extras, getExtras() returns null, the call throws and the activity
    	// closes at once.
    	try {
    			
    		String url = getIntent().getExtras().getString(EXTRA_URL);
    		webView.loadUrl(url);
    		
		}
    	catch (Exception e) {
			
    		finish();
		}
	}
	
	@Override
	public void onTellalioCommand(WebView webView, String[] arguments) {

		// Only a two-argument returnJson command finishes the activity; all other commands are
		// ignored. arguments[1] is the text that Registration.resultParser decodes.
		if(arguments.length == 2 && arguments[0].equals("returnJson")){
			
			result.putExtra("JSON", arguments[1]);
			
			setResult(RESULT_OK, result);
			progressDialog.dismiss();
    		finish();
		}
	}

	@Override
	public void onReturn(String JSFunction) {
		
		//  Callback not handled
		
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
	}

	@Override
	public void onPageStarted(WebView view, String url) {
		
	}
	
	@Override
	public void onProgress(int progress) {
		
		try {
		
			// Shows a cancellable dialog while progress is below 100 and dismisses it at 100; the
			// isShowing check keeps repeated updates from stacking dialogs.
			if(progress < 100)
	    	{
	    		if(!progressDialog.isShowing())
	    		{
	    			progressDialog = ProgressDialog.show(RegistrationWebView.this, "Loading", "Loading",true);
	    			progressDialog.setCancelable(true);
	    			progressDialog.setCanceledOnTouchOutside(true);
	    		}
	    	}
	    	else {
	    		
	    		progressDialog.dismiss();
	    	}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onError(int errorCode, String description, String url) {
		
	}

	@Override
	public void onPageEnd() {
		
	}

	@Override
	public void onShareRequested() {
		
	}
}
