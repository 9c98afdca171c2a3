package com.xlwtech.util;

import standin.device.Provisioning;

/**
 * Stand-in for XLW's device library (not served): SmartConfigStart sends the Wi-Fi name and
 * password through {@link Provisioning} until SmartConfigStop or the timeout.
 */
public class XlwDevice {
    /** What the library reports about devices. */
    public interface XlwDeviceListener {
        boolean onSmartFound(String mac, String ip, String version, String capability, String ext);

        boolean onSearchFound(String mac, String ip, String version, String capability, String ext);

        void onStatusChange(String mac, int status);

        void onReceive(String mac, byte[] srcData, int dataLen);

        void onSendError(String mac, int sn, int err);
    }

    private static XlwDevice instance;
    private XlwDeviceListener listener;
    private Provisioning.Sender sender;

    public static synchronized XlwDevice getInstance() {
        if (instance == null) {
            instance = new XlwDevice();
        }
        return instance;
    }

    public void SetXlwDeviceListener(XlwDeviceListener listener) {
        this.listener = listener;
    }

    public synchronized void SmartConfigStart(String ssid, String password, int timeoutMs) {
        SmartConfigStop();
        sender = Provisioning.send("XLW", ssid, password, null, timeoutMs);
    }

    public synchronized void SmartConfigStop() {
        if (sender != null) {
            sender.halt();
        }
    }
}
