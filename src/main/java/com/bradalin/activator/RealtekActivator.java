/*
 * Drives Realtek SimpleConfig. The constructor initialises an SCLibrary and installs a main-thread
 * handler for its messages. startSmartConfig runs a worker thread that waits for a Wi-Fi IP,
 * builds a profile from the credentials, tunes the class-wide send intervals and sends in two
 * stages. The handler and the worker share TimesupFlag_cfg, which ends the first stage early and
 * skips the second. stopSmartConfig stops sending and exits the library.
 */
package com.bradalin.activator;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.realtek.simpleconfiglib.SCLibrary;

/**
 * Realtek的设备激活
 */
public class RealtekActivator extends ACDeviceActivator {
    private SCLibrary SCLib;
    /**
     * Volatile because the main-thread handler and the send thread both write it and the send
     * thread reads it.
     */
    private volatile boolean TimesupFlag_cfg;

    static
    {
        // Loads the native library when the class loads, before the constructor makes any
        // SCLibrary call.
        System.loadLibrary("simpleconfiglib");
    }

    public RealtekActivator()
    {
        SCLib = new SCLibrary();
        SCLib.rtk_sc_init();
        SCLib.WifiInit(AC.context);
        SCLib.TreadMsgHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Message 0 stops sending and raises the flag, so the worker's first-stage
                    // loop exits and the second stage is skipped; -1 only stops sending.
                    case 0:
                        SCLib.rtk_sc_stop();
                        TimesupFlag_cfg = true;
                        break;
                    case -1:
                        SCLib.rtk_sc_stop();
                        break;
                    case -2:
                        Log.d("ACDeviceActivator", "Discovery timeout.");
                        break;
                    case 1:
                        Log.d("ACDeviceActivator", "DiscoverACK");
                        break;
                    case 3:
                        Log.d("ACDeviceActivator", "Del Profile ACK");
                        break;
                    case 4:
                        Log.d("ACDeviceActivator", "Rename Device ACK");
                        break;
                }
            }
        };
    }
    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout_ms) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls the IP up to 200 more times with no pause; if it is still 0, the thread
                // returns without building or sending anything.
                int connect_count = 200;
                int wifiIP = SCLib.WifiGetIpInt();
                while ((connect_count > 0) && (wifiIP == 0))
                {
                    wifiIP = SCLib.WifiGetIpInt();
                    connect_count--;
                }
                if (wifiIP == 0) {
                    return;
                }

                SCLib.rtk_sc_reset();
                SCLib.rtk_sc_set_default_pin("");
                SCLib.rtk_sc_set_pin(null);
                SCLib.rtk_sc_set_ssid(ssid);
                SCLib.rtk_sc_set_password(password);
                SCLib.rtk_sc_set_ip(wifiIP);
                SCLib.rtk_sc_build_profile();

                //you can change parameters here (recommend do not modify)
                SCLibrary.ProfileSendTimeMillis=120000;
                SCLibrary.ProfileSendTimeIntervalMs=50;
                SCLibrary.PacketSendTimeIntervalMs=0;
                SCLibrary.EachPacketSendCounts=1;

                int sleep_time = 0;
                TimesupFlag_cfg = false;

                // The SCLibrary interval fields are static, so they apply to every instance; this
                // call comes after the defaults above so that its device and link-speed values
                // replace them.
                adjustSendIntervals();
                SCLib.rtk_sc_start();

				/* first stage: at most 30 seconds; second stage: until timeout_ms */
                while ((TimesupFlag_cfg == false) && (sleep_time < 30*1000))
                {
                    try
                    {
                        Thread.sleep(1000);
                        sleep_time = sleep_time + 1*1000;
                        // For timeout_ms 10000 this fires after the tenth second, stopping sending
                        // and ending the loop; the 30-second cap only matters for longer timeouts.
                        if (sleep_time >= timeout_ms) {
                            TimesupFlag_cfg = true;
                            SCLib.rtk_sc_stop(); // a timeout under 30 s ends the sending here
                        }
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                }

                // Reached only when neither the timeout nor message 0 set the flag within the
                // first 30 seconds; the intervals are relaxed for the remaining time.
                if (TimesupFlag_cfg != true)
                {
                    int loop = 0;

                    SCLibrary.ProfileSendTimeIntervalMs=200;
                    SCLibrary.PacketSendTimeIntervalMs=10;
                    SCLibrary.EachPacketSendCounts=1;

                    // 第二阶段：持续发送直到超时
                    try
                    {
                        // The do-while runs until loop exceeds (timeout_ms - 30000)/1000; for
                        // timeout_ms 60000 that is 31 one-second sleeps, after which sending
                        // stops.
                        do
                        {
                            Thread.sleep(1000);
                            loop++;
                        } while (((timeout_ms - 30*1000) / 1000 - loop) >= 0);
                    }
                    catch (InterruptedException e) { }
                    // Also reached when the wait is interrupted, so the second stage ends by
                    // stopping the library.
                    SCLib.rtk_sc_stop();
                }

            }
        }).start();

    }

    private void adjustSendIntervals()
    {
        // per-device packet send interval adjustments
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            if (Build.MODEL.equalsIgnoreCase("G9008"))
            {
                SCLibrary.PacketSendTimeIntervalMs=10;
            }
            else if (Build.MODEL.contains("SM-G9208"))
            {
                SCLibrary.PacketSendTimeIntervalMs=10;
            }
            else if (Build.MODEL.contains("N900"))
            {
                SCLibrary.PacketSendTimeIntervalMs=5;
            }
            else if (Build.MODEL.contains("SM-N910U"))
            {
                SCLibrary.PacketSendTimeIntervalMs=5;
            }
        }
        else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
        {
            if(Build.MODEL.equalsIgnoreCase("MI 4W"))
            {
                SCLibrary.PacketSendTimeIntervalMs=5;
            }
        }
        else if (Build.MANUFACTURER.equalsIgnoreCase("Sony"))
        {
            if (Build.MODEL.indexOf("Xperia") > 0)
            {
                SCLibrary.PacketSendTimeIntervalMs=5;
            }
        }


        // adjust intervals by current wifi link speed
        WifiManager mWiFiManager;
        mWiFiManager = (WifiManager) AC.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = mWiFiManager.getConnectionInfo();
        int speed = wifiinfo.getLinkSpeed();

        // getLinkSpeed is in Mbps; above 78, the profile and packet intervals become 100 and 15
        // ms, overriding any model-specific value chosen above.
        if(speed>78)
        {
            SCLibrary.ProfileSendTimeIntervalMs=100;
            SCLibrary.PacketSendTimeIntervalMs=15;
        }

    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        // Stops sending before releasing the library with rtk_sc_exit.
        SCLib.rtk_sc_stop();
        SCLib.rtk_sc_exit();
    }
}
