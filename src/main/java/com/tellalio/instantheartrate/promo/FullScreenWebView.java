/*
 * Shows a web page full screen by loading the intent's "url" extra into a WebView that is built in
 * code. A TellalioWebViewClient routes the page's links and hides pages that failed to load. The
 * close image ends the activity.
 */
package com.tellalio.instantheartrate.promo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellalio.instantheartrate.R;

public class FullScreenWebView extends Activity{
	private WebView webView;
	private TellalioWebViewClient webViewClient;
	private LinearLayout main;
	private ImageView close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.currentTimeMillis();
		setContentView(R.layout.full_screen_webview);
		main = (LinearLayout)findViewById(R.id.webView_holder);
		close = (ImageView)findViewById(R.id.webView_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Built with the application context, so activities started from this view's links need
		// FLAG_ACTIVITY_NEW_TASK.
		webView = new WebView(this.getApplicationContext());
		main.addView(webView);
		webViewClient = new TellalioWebViewClient(FullScreenWebView.this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(webViewClient);
		try{
			// Without extras this throws, and the activity closes instead of staying blank.
			String targetUrl = getIntent().getExtras().getString("url");
			webView.loadUrl(targetUrl);
		}catch(Exception ex){
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and leaves only when no history remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
