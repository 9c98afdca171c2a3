/*
 * Runs xlwtech smart configuration on a new thread: it installs a listener on the XlwDevice and
 * then calls SmartConfigStart with the SSID, password and timeout, so the callbacks are in place
 * before configuration begins. Every callback only logs through LogUtil, and none reports a result
 * back to the activator. stopSmartConfig runs the base stop and then SmartConfigStop on the same
 * XlwDevice.
 */
package com.bradalin.activator;

import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.utils.LogUtil;
import com.xlwtech.util.XlwDevice;

/**
 * xlwtech的设备激活
 */
public class XLWActivator extends ACDeviceActivator {
    /**
     * Fetched once when the activator is created, and used by both start and stop.
     */
    XlwDevice xlwDevice = XlwDevice.getInstance();


    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout_ms) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                xlwDevice.SetXlwDeviceListener(new XlwDevice.XlwDeviceListener() {

                    // call back to tell the state of found smart device
                    public boolean onSmartFound(String mac, String ip, String version,
                                                String capability, String ext) {
                        LogUtil.d("ACDeviceActivatorMILL", String.format("onSmartFound()," +
                                "mac=%s, ip=%s, ver=%s, cap=%s, ext=%s", mac, ip, version, capability, ext));
                        // Both found callbacks return true after logging.
                        return true;
                    }

                    // call back to announce that we found a device
                    public boolean onSearchFound(String mac, String ip, String version,
                                                 String capability, String ext) {
                        LogUtil.d("ACDeviceActivatorMILL", String.format("onSearchFound(), mac=%s, ip=%s," +
                                " version=%s, capability=%s, ext=%s", mac, ip, version, capability, ext));
                        return true;
                    }

                    // call back to tell the state of one smart device
                    public void onStatusChange(String mac, int status) {
                    }

                    // call back to tell a data receive
                    public void onReceive(String mac, byte[] srcData, int dataLen) {
                        // Decodes only the first dataLen bytes, using the platform default
                        // charset.
                        String response = new String(srcData, 0, dataLen);
                        LogUtil.d("ACDeviceActivatorMILL", String.format("Main onReceive(): mac=%s, length=%d, rsp=%s",
                                mac, dataLen, response));
                    }

                    // call back to tell a send error
                    public void onSendError(String mac, int SN, int err) {
                        // Maps known codes to messages: -1 busy, -10 time out, -2 invalid MAC, -11
                        // offline, and both -3 and -4 not in the local network; any other code is
                        // logged as a raw number.
                        if (err == -1) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, send busy", mac, SN));

                        } else if (err == -10) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, send time out", mac, SN));

                        } else if (err == -2) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device mac invalid", mac, SN));

                        } else if (err == -11) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device offline", mac, SN));

                        } else if (err == -3) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device not in local network", mac, SN));

                        } else if (err == -4) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device not in local network", mac, SN));

                        } else {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, err=%d", mac, SN, err));
                        }

                    }
                });
                // Called on the worker thread after the listener is set, so the caller of
                // startSmartConfig is not held while configuration runs.
                xlwDevice.SmartConfigStart(ssid, password, timeout_ms);
            }
        }).start();
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        // Stops through the same XlwDevice field used for start.
        xlwDevice.SmartConfigStop();

    }
}
