/*
 * Starts the Sniffer on the main thread with the SSID and password, and stops it after the base
 * stop.
 */
package com.bradalin.activator;

import android.os.Handler;
import android.os.Looper;

import com.bradalin.cloudservice.ACDeviceActivator;
import com.wukoon.api.Sniffer;

/**
 * Sniffer方式的配网
 */
public class QCSnifferActivator extends ACDeviceActivator {
    private Sniffer sniffer;
    @Override
    public void startSmartConfig(final String ssid, final String password, int timeout_ms) {
        // sniffer is assigned only inside this posted runnable, so a stop that arrives before it
        // runs finds null and leaves the sniffer alone.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sniffer = Sniffer.getInstance();
                sniffer.startSniffer(ssid,password);
            }
        });
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        if(sniffer != null) {
            sniffer.stopSniffer();
        }
    }
}
