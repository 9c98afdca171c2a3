package com.zenlavex.anxinyongdian.utils;

import android.content.Context;

/**
 * Picks the way device commands go: 0 through the cloud, 1 on the local network.
 */
public class CL {
    public static int getLanOrCloud(Context context) {
        // Without a network connection the cloud cannot be reached, so the box is asked on the LAN.
        return new CheckNetConnection(context).isConnectingToInternet() ? 0 : 1;
    }
}
