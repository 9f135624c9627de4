/*
 * Shows a heart-rate result inside a web view that loads an HTML bundle. It loads the newest
 * offline copy extracted to external storage, or the copy packaged in the app's assets when no
 * extracted copy exists. The constructor wires a callback whose onPageFinished pushes the stored
 * heartRate and a width-based scale into the page through javascript: URLs. load() also pushes the
 * value directly, so the page gets it whether it finishes loading before or after load() runs.
 * setMarginTop pads the view and rewrites a metadata cookie only when the margin changes. The
 * previous reading lives in the activity's private preferences.
 */
package com.tellalio.instantheartrate.social;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClientCallback;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.MainViewGroup;
import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.Utils;
import com.tellalio.instantheartrate.util.Cookie;
import com.tellalio.instantheartrate.promo.FullScreenWebView;
import com.tellalio.instantheartrate.util.Log;
import com.tellalio.instantheartrate.util.OfflineDownloader;

public class ResultWebView extends TellalioWebView
{
    // Tag for log messages
    private static final String LOG_TAG = "ResultWebView";
    // URL the metadata cookie is set for
    private static String url;
    public static String cache_url;
    private Activity act;
    private TellalioWebViewClientCallback callback;
    private CookieSyncManager cookieSyncManager;
    
    // HRM stuff
    public final static String PREF_PREVIOUS_HEART_RATE ="prevHeartRate";

    /**
     * Read by onPageFinished, so a page that finishes loading after load() still receives the
     * latest value; stays 0 until load() is called.
     */
    private int heartRate; // Heart rate to be displayed

    /**
     * Field initializers run before the constructor body, so this path is ready for both
     * OfflineDownloader calls below.
     */
    private String extractLocation = new java.io.File( Environment.getExternalStorageDirectory(), "/IHROfflineData").getAbsolutePath();
    /**
     * Starts at 0, so a first setMarginTop(0) only applies padding and writes no cookie.
     */
    private int marginTop;

    private MainViewGroup mainView;
    
    public ResultWebView(Activity act, MainViewGroup mainView)
    {
        super(act);
        this.mainView = mainView;
        // Passes the bundle URL template, the settings URL template and the extraction directory;
        // the same bundle template is passed to latestVersionPath below.
        OfflineDownloader.magic("http://dev.mobile-host.example/appsupport/%s/%s/html5bundle_%s.zip",
                "http://dev.mobile-host.example/appsupport/%s/%s/settings", extractLocation);
        url = String.format("http://mobile-host.example/mobileui/app/%s/result.jsp", AppParams.appPackage);
        cache_url = String.format("http://latest.mobile-host.example/mobileui/app/%s/loader.jsp", AppParams.appPackage);
        this.act = act;
        callback = new TellalioWebViewClientCallback()
        {
            @Override
            public void onShareRequested()
            {
            }

            @Override
            public void onPageStarted(WebView view, String url)
            {
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.i(LOG_TAG, "onPageFinished: %s", url);
                
                // Display heart rate after page is loaded
                // Pass heart rate value to JS side
                loadUrl(String.format("javascript:setValue(%s)", heartRate));
                
                // Pass scaling relative to a 290dp wide container to JS side
                String call = String.format("javascript:setScale(%s)", (float) view.getWidth() / Utils.dp2px(290));
                Log.i(LOG_TAG, call);
                loadUrl(call);
            }

            @Override
            public void onProgress(int pagePercent)
            {
            }

            @Override
            public void onReturn(String JSFunction)
            {
                Log.i(LOG_TAG, "onJavaScriptFunctionReturned: %s", JSFunction);
                // The returned string is loaded as a URL, so it is expected to be a javascript:
                // call.
                loadUrl(JSFunction);
            }

            @Override
            public void onError(int errorCode, String description, String failingUrl)
            {
            }
            
            @Override
            public void onPageEnd()
            {
                // Fires the page's "pullbottom" event through jQuery's trigger once the view
                // reports reaching the page end.
                loadUrl("javascript:$(window).trigger(\"pullbottom\");");
                Log.e(">>> PAGE END >>>", "NOW");
            }

            @Override
            public void onTellalioCommand(WebView view, String[] commands) {
                Log.i(LOG_TAG, "Received Tellalio Command:");
                for (String c : commands) {
                    Log.i(LOG_TAG, " -> %s", c);
                }
            }
        };

        // Created here because setCookie calls sync() on this manager after every cookie write.
        cookieSyncManager = CookieSyncManager.createInstance(act);
        
        // Enable caching for this webview
        setCacheEnabled(true);

        // Enable basic webview processing from Common Library
        super.enableWebViewClient(act);
        super.enableWebChromeClient();
        setCallback(callback);
        setParentLogTag(LOG_TAG);

        getTellalioWebViewClient().enableWindowTag(FullScreenWebView.class);

        String url_part3;
        // A null path means no extracted bundle is available, so the packaged asset copy is loaded
        // instead.
        String latestVersionPath = OfflineDownloader.latestVersionPath("http://dev.mobile-host.example/appsupport/%s/%s/html5bundle_%s.zip", extractLocation);
        if( latestVersionPath != null){
            url_part3 = "file://"+latestVersionPath+"/mobileui/app/com.tellalio.instantheartrate.full/timeline.html";
        }else{
            url_part3 = String.format("file:///android_asset/html5bundle/timeline.html", "com.tellalio.instantheartrate.full");
        }
        loadUrl(url_part3);
    }
   
    /*
     * Loads results page replacing position and heart rate.
     */
    public void load(int marginTop, int heartRate, boolean animate)
    {
        // Stored first so that onPageFinished sends this value if the page is still loading.
        this.heartRate = heartRate;
        requestFocus();
        setMarginTop(marginTop);
        // Pass heart rate value to JS side
        loadUrl(String.format("javascript:setValue(%s)", heartRate));

        if(animate){
             animateThis();
        }

    }


    /*
     * Sets margin-top value, updating the metadata cookie when it changes.
     */
    public void setMarginTop(int marginTop)
    {
        // Skips the cookie rewrite when the margin is unchanged; the padding below is still
        // applied on every call.
        if (marginTop != this.marginTop)
        {
            this.marginTop = marginTop;
            setCookie(marginTop);
        }

        setPadding(0, marginTop, 0, 0);
        android.util.Log.e(">>> margin","top :: " +  getPaddingTop());
    }

    public int getPreviousHeartRate()
    {
        // Mode 0 is the activity's private preferences; -1 means no previous reading has been
        // saved.
        return act.getPreferences(0).getInt(PREF_PREVIOUS_HEART_RATE, -1);
    }
    
    public void setPreviousHeartRate(int value)
    {
        // commit() writes synchronously, so the value is on disk before this method returns.
        act.getPreferences(0).edit().putInt(PREF_PREVIOUS_HEART_RATE, value).commit();
    }
    

    public void animateThis(){
        Log.i(LOG_TAG, "Animation started");
        Animation anim = AnimationUtils.loadAnimation(act, R.anim.result_web_view);
        startAnimation(anim);
    }

    public void setCookie(int marginTop)
    {
        // Builds one cookie named "metadata" for the static url, carrying build info, the current
        // margin, the app version, the package name and the device id.
        Cookie c = new Cookie(url, "metadata");
        c.addValue("device", android.os.Build.DEVICE)
         .addValue("manufacturer", android.os.Build.MANUFACTURER)
         .addValue("model", android.os.Build.MODEL)
         .addValue("os_version", android.os.Build.VERSION.RELEASE)
         .addValue("marginTop", marginTop)
         .addValue("client_version", AppParams.version)
         .addValue("client_id", act.getPackageName())
         .addValue("device_uuid", ((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

        CookieManager cM = CookieManager.getInstance();
        
        cM.setCookie(c.getUrl(), c.toString());
        // Flushes the cookie just set so the page can read it.
        cookieSyncManager.sync();
    }

}
