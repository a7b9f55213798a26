/*
 * Asks the ConnectivityManager, fetched once in the constructor, whether the device has an active
 * network that is connected.
 */
package com.jalridex.olislibrary_v3.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network (needs ACCESS_NETWORK_STATE).
 */
public class InternetTool {
    private final ConnectivityManager connectivityManager;

    public InternetTool(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isInternetConnection() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the call gives null, which counts as not connected; a network
        // that exists but is only connecting also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
