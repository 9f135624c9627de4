/*
 * Shows a web view whose content comes from the launching intent's "url" extra, which holds either
 * markup or an address. The "topMargin" extra, in dp, sets the top padding. createLunchIntent
 * builds an intent carrying both extras. Page scripts can reach DataProvider under the name
 * "dataProvider" to read the device id and app version. The activity closes from its close button
 * or when the page closes its window.
 */
package com.tellalio.instantheartrate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

public class WebOverlayActivity extends Activity {
    WebView web;
    Button continueButton;
    Button closeButton;
    DataProvider dataProvider = new DataProvider();
    class DataProvider {
        /**
         * Since API 17, only methods with this annotation can be called from page JavaScript.
         */
        @android.webkit.JavascriptInterface
        public String getDeviceId() {
            return AppParams.deviceId;
        }
        @android.webkit.JavascriptInterface
        public String getVersion() {
            return AppParams.version;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_overlay);
        web = (WebView)findViewById(R.id.webView);
        web.setBackgroundColor(0x00000000);
        web.addJavascriptInterface(dataProvider, "dataProvider");
        String url = getIntent().getExtras().getString("url");
        // Text that starts with '<' is treated as inline HTML and loaded with loadData; anything
        // else is loaded as a URL.
        if(url.startsWith("<")) {
        	web.loadData(url, "text/html", "utf-8");
        }
        else
        	web.loadUrl(url);
        web.getSettings().setJavaScriptEnabled(true);

        // top margin
        float tm = getIntent().getExtras().getFloat("topMargin");
        ViewGroup rootView = (ViewGroup)findViewById(R.id.rootView);
        rootView.setPadding(0, Utils.dp2px(tm), 0, 0);

        closeButton = (Button)findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final Activity activity1 =this;
        web.setWebChromeClient(new WebChromeClient(){
            // Called when page script closes the window, which finishes this activity.
            public void onCloseWindow(WebView window) {
                activity1.finish();
            }
        });
    }

    /**
     * topMargin is in dp; onCreate converts it to pixels.
     */
    public static Intent createLunchIntent(Context context, String url, float topMargin) {
        Intent woi = new Intent(context, WebOverlayActivity.class);
        woi.putExtra("url", url);
        woi.putExtra("topMargin", topMargin);
        return woi;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
