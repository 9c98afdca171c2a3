package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import standin.device.Provisioning;

/**
 * Stand-in for Realtek's SimpleConfig library (not served): the profile built from the Wi-Fi name,
 * password and the phone's IP is sent through {@link Provisioning} from rtk_sc_start until
 * rtk_sc_stop, at ProfileSendTimeIntervalMs, for at most ProfileSendTimeMillis; then message 0
 * (time's up) goes to TreadMsgHandler. The vendor's native library is stood in for by
 * stubs/src/main/c/simpleconfiglib.c, which holds no code this class calls.
 */
public class SCLibrary {
    public static int ProfileSendTimeMillis = 120000;
    public static int ProfileSendTimeIntervalMs = 50;
    public static int PacketSendTimeIntervalMs = 0;
    public static int EachPacketSendCounts = 1;

    public Handler TreadMsgHandler;

    private WifiManager wifiManager;
    private String ssid;
    private String password;
    private int ip;
    private byte[] profile;
    private Provisioning.Sender sender;
    private boolean ready;

    public void rtk_sc_init() {
        ready = true;
    }

    public void rtk_sc_exit() {
        rtk_sc_stop();
        ready = false;
    }

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public int WifiGetIpInt() {
        return wifiManager.getConnectionInfo().getIpAddress();
    }

    public void rtk_sc_reset() {
        rtk_sc_stop();
        ssid = null;
        password = null;
        ip = 0;
        profile = null;
    }

    public void rtk_sc_set_default_pin(String pin) {
    }

    public void rtk_sc_set_pin(String pin) {
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    public void rtk_sc_set_ip(int ip) {
        this.ip = ip;
    }

    public void rtk_sc_build_profile() {
        profile = java.nio.ByteBuffer.allocate(4).putInt(ip).array();
    }

    public synchronized void rtk_sc_start() {
        if (!ready || profile == null) {
            return;
        }
        rtk_sc_stop();
        final Provisioning.Sender s = Provisioning.send("Realtek", ssid, password, profile,
                ProfileSendTimeMillis, ProfileSendTimeIntervalMs);
        sender = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                s.await();
                if (System.currentTimeMillis() - start >= ProfileSendTimeMillis && TreadMsgHandler != null) {
                    TreadMsgHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    public synchronized void rtk_sc_stop() {
        if (sender != null) {
            sender.halt();
            sender = null;
        }
    }
}
