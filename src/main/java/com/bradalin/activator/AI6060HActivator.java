/*
 * Sends Wi-Fi credentials to an AI6060H module through a SendUdpThread worker built from the SSID,
 * the password and the phone's IP address; stopping asks that worker to exit.
 */
package com.bradalin.activator;

import com.AI6060H.SendUdpThread;
import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.utils.NetworkUtils;

/**
 * AI6060H的设备激活
 */
public class AI6060HActivator extends ACDeviceActivator {
    private SendUdpThread task;
    @Override
    public void startSmartConfig(String ssid, String password, int timeout_ms) {
        task = new SendUdpThread(ssid, password, NetworkUtils.getIpAddress(AC.context));
        task.start();
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        task.setExitProcess(true);
    }
}
