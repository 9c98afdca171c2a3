package com.espressif.iot.esptouch;

import android.content.Context;

import standin.device.Provisioning;

/**
 * Stand-in for Espressif's ESP-TOUCH task (not served on Maven Central): sends the Wi-Fi name,
 * password and the router's BSSID through {@link Provisioning}; executeForResults blocks until the
 * task is interrupted or its time runs out.
 */
public class EsptouchTask {
    private final String ssid;
    private final String bssid;
    private final String password;
    private volatile boolean interrupted;
    private volatile Provisioning.Sender sender;

    public EsptouchTask(String ssid, String bssid, String password, boolean isSsidHidden, Context context) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
    }

    public void executeForResults(int expectTaskResultCount) {
        if (interrupted) {
            return;
        }
        sender = Provisioning.send("ESP8266", ssid, password, bssid == null ? null : bssid.getBytes(), 0);
        if (interrupted) {
            sender.halt();
        }
        sender.await();
    }

    public void interrupt() {
        interrupted = true;
        if (sender != null) {
            sender.halt();
        }
    }
}
