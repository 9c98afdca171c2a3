/*
 * Runs Hi-Flying multicast smart-link configuration on the main thread. startSmartConfig posts a
 * runnable that fetches the MulticastSmartLinker, starts it with the credentials and attaches a
 * listener that only logs link, completion and timeout events. stopSmartConfig detaches that
 * listener and then stops the linker.
 */
package com.bradalin.activator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

/**
 * 汉枫的设备激活
 */
public class HFActivator extends ACDeviceActivator {
    private MulticastSmartLinker smartLinker;
    @Override
    public void startSmartConfig(final String ssid, final String password, int timeout_ms) {

        // smartLinker is assigned only when this posted runnable runs, so a stop issued before
        // then sees null and leaves the linker alone.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    smartLinker = MulticastSmartLinker.getInstance();
                    smartLinker.start(AC.context, password, ssid);
                    smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {
                        @Override
                        public void onLinked(SmartLinkedModule module) {
                            Log.d("ACDeviceActivator", "onLinked ip:"+module.getIp()+", MAC:"+module.getMac());
                        }

                        @Override
                        public void onCompleted() {
                            Log.d("ACDeviceActivator", "onCompleted");
                        }

                        @Override
                        public void onTimeOut() {
                            Log.d("ACDeviceActivator", "onTimeOut");
                        }
                    });
                } catch (Exception e) {
                    // An exception from fetching or starting the linker is printed and otherwise
                    // dropped, so the caller gets no signal.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        if(smartLinker != null) {
            // The listener is cleared first so no callback fires during or after the stop.
            smartLinker.setOnSmartLinkListener(null);
            smartLinker.stop();
        }
    }
}
