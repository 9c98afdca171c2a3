package com.belderix.easylink;

import android.content.Context;

import standin.device.Provisioning;

/**
 * Stand-in for the EasyLink library (not served): startFTC sends the Wi-Fi name and password
 * through {@link Provisioning} until stopEasyLink.
 */
public class EasyLinkAPI {
    private Provisioning.Sender sender;
    private FTCListener listener;

    public EasyLinkAPI(Context context) {
    }

    public void startFTC(String ssid, String password, FTCListener listener) {
        stopEasyLink();
        this.listener = listener;
        sender = Provisioning.send("MX", ssid, password, null, 0);
    }

    public void stopEasyLink() {
        if (sender != null) {
            sender.halt();
        }
        listener = null;
    }
}
