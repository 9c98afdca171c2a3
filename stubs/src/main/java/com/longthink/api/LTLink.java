package com.longthink.api;

import android.content.Context;

import standin.device.Provisioning;

/**
 * Stand-in for Longthink's LTLink library (not served): startLink sends the password (and the
 * Wi-Fi name when given) through {@link Provisioning} until stopLink.
 */
public class LTLink {
    private static LTLink instance;
    private Provisioning.Sender sender;

    public static synchronized LTLink getInstance() {
        if (instance == null) {
            instance = new LTLink();
        }
        return instance;
    }

    /** Guidance frames come before the link frames; this stand-in has nothing to send for them. */
    public void startGuidance(Context context) {
    }

    public synchronized void startLink(String ssid, String password, String extra, Context context) {
        stopLink();
        sender = Provisioning.send("QCLTLink", ssid, password, extra == null ? null : extra.getBytes(), 0);
    }

    public synchronized void stopLink() {
        if (sender != null) {
            sender.halt();
        }
    }
}
