/*
 * Hands configuration to a BLEasyConfig created with the activator, passing the SSID, password,
 * timeout and AC.context; stopping runs the base stop and then halts that instance.
 */
package com.bradalin.activator;

import cn.com.broadlink.bleasyconfig.BLEasyConfig;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;

/**
 * Broadlink的设备激活
 */
public class BLActivator extends ACDeviceActivator {
    private BLEasyConfig easyConfig = new BLEasyConfig();
    @Override
    public void startSmartConfig(String ssid, String password, int timeout_ms) {

        easyConfig.start(ssid, password, timeout_ms, AC.context);
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        easyConfig.stop();
    }
}
