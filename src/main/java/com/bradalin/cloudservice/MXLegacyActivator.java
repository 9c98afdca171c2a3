/*
 * Starts and stops smart configuration through the linkPlus singleton: startSmartConfig turns on
 * small-MTU mode when the wlan0 interface reports a small MTU, then transmits the SSID and
 * password with a user-info block built from the current network's BSSID and IP address.
 */
package com.bradalin.cloudservice;

import com.bradalin.utils.NetworkUtils;
import com.belderix.easylink.EasyLinkUserInfo;
import com.belderix.easylink_plus.EasyLink_plus;

import java.net.NetworkInterface;
import java.net.SocketException;

class MXLegacyActivator extends ACDeviceActivator {

    private EasyLink_plus linkPlus;

    @Override
    public void startSmartConfig(String ssid, String password, int timeout_ms) {
        linkPlus = EasyLink_plus.getInstence();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            // Small-MTU mode is switched on for anything below the standard 1500-byte Ethernet
            // MTU; getByName returns null when no wlan0 interface exists.
            if (networkInterface != null && networkInterface.getMTU() < 1500) {
                linkPlus.setSmallMtu(true);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        String bssid = NetworkUtils.getBSSID(AC.context);
        int ipAddr = NetworkUtils.getIpAddress(AC.context);
        EasyLinkUserInfo userInfo = new EasyLinkUserInfo(bssid, ipAddr, 1);
        // String.getBytes uses the platform default charset for both the SSID and the password.
        linkPlus.transmitSettings(ssid.getBytes(), password.getBytes(), userInfo.getBytes());
    }

    /**
     * startSmartConfig must have run first, since linkPlus is only assigned there; the superclass
     * stop runs before transmission stops.
     */
    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        linkPlus.stopTransmitting();
    }

}
