package com.tellalio.instantheartrate.promo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;

import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClient;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.util.Log;

/**
 * Promotional WebView
 *
 */
public class PromoWebView extends TellalioWebView {
    private static final String LOG_TAG = "PromoWebView";
    private Activity activity;

    /**
     * Creates a new promotional WebView. Sets background as transparent
     * @param act an activity to which it should be attached
     */
    public PromoWebView(Activity act) {
        super(act, null, 0);
        activity = act;
        // Starts invisible, so nothing shows until load finds a connection.
        setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new TellalioWebViewClient(activity));
    }

    /**
     * Loads the URL matching the app edition. Hides the WebView in
     * the case of no Internet
     */
    public void load() {
        Log.i(LOG_TAG, "Loading promo WebView");
        if (isOnline()) {
            String url;
            // The full edition loads the promo for its own package, and other builds load the
            // other package's promo.
            if (AppParams.isFullFeatured) {
                url = "https://promo.example/promotion/com.tellalio.instantheartrate.full/share.jsp";
            }
            else {
                url = "https://promo.example/promotion/si.modula.android.instantheartrate/share.jsp";
            }
            Log.i(LOG_TAG, "Loading URL: " + url);
            loadUrl(url);
            // Visible as soon as loading starts, not when the page finishes.
            setVisibility(View.VISIBLE);
        }
        else {
            setVisibility(View.INVISIBLE);
            // When offline, earlier content is cleared so an old promo is not left behind.
            clearView();
        }
    }

    /**
     * Checks whether the Internet is available
     * @return true if Internet is actually available
     */
    public boolean isOnline() {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null. The NullPointerException
            // is caught below, and any failure reports offline.
            isOnline = cm.getActiveNetworkInfo().isConnected();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(LOG_TAG, "isOnline: " + (isOnline ? "Yes" : "No"));
        return isOnline;
    }
}
