package com.tellalio.android.argus.utils.reachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/** Whether the device has a connected network. */
public final class InternetReachabilityManager {

    private InternetReachabilityManager() {
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationContextProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
