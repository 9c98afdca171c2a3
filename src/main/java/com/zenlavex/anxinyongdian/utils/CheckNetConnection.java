/*
 * Checks whether the device has a connected network, using the system ConnectivityManager.
 */
package com.zenlavex.anxinyongdian.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network.
 */
public class CheckNetConnection {
    private final Context context;

    public CheckNetConnection(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the result is false. It does not
        // test whether the internet can actually be reached.
        return info != null && info.isConnected();
    }
}
