package cn.com.broadlink.bleasyconfig;

import android.content.Context;

import standin.device.Provisioning;

/**
 * Stand-in for Broadlink's easy config library (not served): sends the Wi-Fi name and password
 * through {@link Provisioning} until stopped or the timeout passes.
 */
public class BLEasyConfig {
    private Provisioning.Sender sender;

    public void start(String ssid, String password, int timeoutMs, Context context) {
        stop();
        sender = Provisioning.send("BL", ssid, password, null, timeoutMs);
    }

    public void stop() {
        if (sender != null) {
            sender.halt();
        }
    }
}
