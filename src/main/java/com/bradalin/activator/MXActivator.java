/*
 * Runs EasyLink FTC configuration through one EasyLinkAPI built in the constructor from
 * AC.context, so that context must be set before construction; results are only logged.
 */
package com.bradalin.activator;

import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.belderix.easylink.EasyLinkAPI;
import com.belderix.easylink.FTCListener;

/**
 * 庆科(BELDERIX)的设备激活
 */
public class MXActivator extends ACDeviceActivator {
    private EasyLinkAPI easyLinkAPI;

    public MXActivator() {
        easyLinkAPI = new EasyLinkAPI(AC.context);
    }

    @Override
    public void startSmartConfig(String ssid, String password, int timeout_ms) {
        // The listener ignores the small-MTU notice and logs the device IP and JSON reply when FTC
        // finishes.
        easyLinkAPI.startFTC(ssid, password, new FTCListener() {
            @Override
            public void isSmallMTU(int i) {

            }
            @Override
            public void onFTCfinished(String ip, String jsonString) {
                Log.d("ACDeviceActivator",ip+" "+jsonString);
            }
        });

    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        easyLinkAPI.stopEasyLink();
    }
}
