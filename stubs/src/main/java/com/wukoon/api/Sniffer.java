package com.wukoon.api;

import standin.device.Provisioning;

/**
 * Stand-in for Wukoon's sniffer config library (not served): startSniffer sends the Wi-Fi name
 * and password through {@link Provisioning} until stopSniffer.
 */
public class Sniffer {
    private static Sniffer instance;
    private Provisioning.Sender sender;

    public static synchronized Sniffer getInstance() {
        if (instance == null) {
            instance = new Sniffer();
        }
        return instance;
    }

    public synchronized void startSniffer(String ssid, String password) {
        stopSniffer();
        sender = Provisioning.send("QCSniffer", ssid, password, null, 0);
    }

    public synchronized void stopSniffer() {
        if (sender != null) {
            sender.halt();
        }
    }
}
