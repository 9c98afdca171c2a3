package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;

import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.utils.ACUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wi-Fi provisioning of a device: a vendor's smart config broadcast (startSmartConfig) together with
 * the local linking find that reports the device once it has joined the network.
 */
public abstract class ACDeviceActivator {
    public static final int AI6060H = 1;
    public static final int BL = 2;
    public static final int ESP8266 = 3;
    public static final int HF = 4;
    public static final int MX = 5;
    public static final int QC_LTLINK = 6;
    public static final int QC_SNIFFER = 7;
    public static final int REALTEK = 8;
    public static final int XLW = 9;
    public static final int MX_LEGACY = 10;

    // Loaded by name, so a vendor's library (Realtek's native one) is only touched when its type is asked for.
    private static final String[] CLASSES = {null,
            "com.bradalin.activator.AI6060HActivator", "com.bradalin.activator.BLActivator",
            "com.bradalin.activator.ESP8266Activator", "com.bradalin.activator.HFActivator",
            "com.bradalin.activator.MXActivator", "com.bradalin.activator.QCLTLinkActivator",
            "com.bradalin.activator.QCSnifferActivator", "com.bradalin.activator.RealtekActivator",
            "com.bradalin.activator.XLWActivator", "com.bradalin.cloudservice.MXLegacyActivator"};

    private final AtomicBoolean linking = new AtomicBoolean();

    public ACDeviceActivator() {
    }

    /**
     * @param type one of the type constants of this class
     * @return a new activator of that type
     */
    public static ACDeviceActivator of(int type) {
        if (type < 1 || type >= CLASSES.length) {
            throw new IllegalArgumentException("unknown activator type " + type);
        }
        try {
            return (ACDeviceActivator) Class.forName(CLASSES[type]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(CLASSES[type], e);
        }
    }

    public abstract void startSmartConfig(String ssid, String password, int timeout_ms);

    public void stopSmartConfig() {
    }

    /**
     * Sends the Wi-Fi name and password to a device waiting to be provisioned and reports it, on the
     * main thread, once it is found on the local network; or one error on timeout or without Wi-Fi.
     */
    public void startAbleLink(String ssid, String password, int timeoutMs, final PayloadCallback<ACDeviceBind> callback) {
        if (!ACUtils.isWifiConnected()) {
            post(callback, null, new ACException(ACException.NO_WIFI_CONNECTED, "no wifi connected"));
            return;
        }
        linking.set(true);
        startSmartConfig(ssid, password, timeoutMs);
        AC.findLinkingDevice(timeoutMs, new PayloadCallback<ACDeviceFind>() {
            @Override
            public void success(ACDeviceFind find) {
                if (linking.compareAndSet(true, false)) {
                    stopSmartConfig();
                    post(callback, new ACDeviceBind(find.getSubDomainId(), find.getPhysicalDeviceId(), find.getIp()), null);
                }
            }

            @Override
            public void error(ACException e) {
                if (linking.compareAndSet(true, false)) {
                    stopSmartConfig();
                    post(callback, null, e);
                }
            }
        });
    }

    public void stopAbleLink() {
        if (linking.compareAndSet(true, false)) {
            AC.stopFindLinkingDevice();
            stopSmartConfig();
        }
    }

    private static void post(final PayloadCallback<ACDeviceBind> callback, final ACDeviceBind bind, final ACException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    callback.error(e);
                } else {
                    callback.success(bind);
                }
            }
        });
    }
}
