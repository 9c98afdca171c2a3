package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.OnSmartLinkListener;

import standin.device.Provisioning;

/**
 * Stand-in for HF's SmartLink v7 linker (not served): start sends the Wi-Fi name and password
 * through {@link Provisioning} until stop.
 */
public class MulticastSmartLinker {
    private static MulticastSmartLinker instance;
    private Provisioning.Sender sender;
    private OnSmartLinkListener listener;

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    public synchronized void start(Context context, String password, String ssid) throws Exception {
        stop();
        sender = Provisioning.send("HF", ssid, password, null, 0);
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    public synchronized void stop() {
        if (sender != null) {
            sender.halt();
        }
    }
}
