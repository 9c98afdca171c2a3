package com.bradalin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.utils.LocalUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.Boxes;
import standin.device.Box;
import standin.device.DeviceStandIn;

/** Shared setup of the LAN tests: the SDK on a phone with Wi-Fi, the device stand-in on loopback. */
abstract class LocalBase {
    /**
     * The same main domain goes to AC.init and to the DeviceStandIn, so both sides agree. SUB is
     * the subdomain every box is given and that tests compare against.
     */
    static final long MAJOR = 1001;
    static final long SUB = 6562;
    DeviceStandIn lan;

    @Before
    public void startLan() throws Exception {
        AC.init(RuntimeEnvironment.getApplication(), "bradalin", MAJOR, AC.TEST_MODE);
        AC.setRouterAddress("localhost");
        // Sends the SDK's broadcasts to loopback rather than to the network broadcast address.
        LocalUtils.HOST_BROADCAST = "127.0.0.1";
        wifi(true);
        lan = new DeviceStandIn(new Boxes(), MAJOR).start();
        lan.addNetwork("home", "12345678", 80);
        lan.addNetwork("office", "abcdefgh", 40);
    }

    @After
    public void stopLan() {
        lan.close();
    }

    /**
     * n is the last address octet, so n 2 gives 127.0.0.2.
     */
    Box box(String id, int n, int lanMode, boolean online) throws Exception {
        Box box = lan.addBox(id, "127.0.0." + n, SUB, lanMode, 1);
        if (online) {
            box.join("home");
        }
        return box;
    }

    /**
     * Marks the Wi-Fi NetworkInfo connected or disconnected. In both cases it sets a WifiInfo with
     * the loopback address and a fixed BSSID.
     */
    static void wifi(boolean on) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wm).setConnectionInfo(info);
    }

    /** A callback that keeps its result: the value, or the ACException. */
    static <T> PayloadCallback<T> into(final AtomicReference<Object> result) {
        return new PayloadCallback<T>() {
            @Override
            public void success(T value) {
                result.set(value);
            }

            @Override
            public void error(ACException e) {
                result.set(e);
            }
        };
    }

    /** Waits for a result, running the main thread's tasks meanwhile. */
    static Object await(AtomicReference<Object> result, long ms) throws InterruptedException {
        // Idles the main looper on each pass so callbacks posted to the main thread get delivered.
        // Still null after the deadline means no result came.
        long end = System.currentTimeMillis() + ms;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }
}
