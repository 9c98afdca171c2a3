package com.bradalin.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current Wi-Fi connection.
 */
public class NetworkUtils {

    /**
     * The access point's BSSID, or null when not on Wi-Fi.
     */
    public static String getBSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? null : info.getBSSID();
    }

    /**
     * The phone's IPv4 address on Wi-Fi, as WifiInfo gives it (first octet in the low byte), 0 when
     * not on Wi-Fi.
     */
    public static int getIpAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? 0 : info.getIpAddress();
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
