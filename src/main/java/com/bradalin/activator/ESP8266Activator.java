package com.bradalin.activator;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.utils.NetworkUtils;
import com.espressif.iot.esptouch.EsptouchTask;

/**
 * esp8266面板设备激活
 */
public class ESP8266Activator extends ACDeviceActivator {

    private EsptouchTask mEsptouchTask;

    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout_ms) {
        // The task is built before the worker thread starts, so a stop right after start finds it
        // to interrupt.
        mEsptouchTask = new EsptouchTask(ssid, NetworkUtils.getBSSID(AC.context), password, false, AC.context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the task finishes or is interrupted; timeout_ms
                // is not used.
                mEsptouchTask.executeForResults(0);
            }
        }).start();
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
    }
}
