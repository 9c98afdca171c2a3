package com.zenlavex.anxinyongdian.mvp.utils;

import android.util.Log;

import com.zenlavex.anxinyongdian.R;

/**
 * 获取设备列表对应Image
 */

public class DeviceUtile {

    /**
     * netType is the network type and signal the signal strength in 0 to 100; e.g. wifi with signal
     * 60 gives the third wifi icon.
     */
    public static int judgeResources(int netType, int signal) {
        Log.e("总电量和网络信号", "i=" + netType + "::::j==" + signal);
        int res=0;
        if (netType == 0) {// 2G/3G/4G 0/1/2/3  手机网络 , 1:wifi,-1 网络未连接
            // Negative signal falls into the weakest bucket; the checks are in ascending order, so
            // signal above 100 gets the strongest.
            if (signal < 25) {
                res=R.drawable.ic_network_1;
            } else if (signal < 50 && signal >= 25) {
                res=R.drawable.ic_network_2;
            } else if (signal < 75 && signal >= 50) {
                res=R.drawable.ic_network_3;
            } else if (signal >= 75) {
                res=R.drawable.ic_network_4;
            }
        } else if (netType == 1) {
            if (signal < 25) {
                res=R.drawable.ic_wifi_1;
            } else if (signal < 50 && signal >= 25) {
                res=R.drawable.ic_wifi_2;
            } else if (signal < 75 && signal >= 50) {
                res=R.drawable.ic_wifi_3;
            } else if (signal >= 75) {
               res=R.drawable.ic_wifi_4;
            }
        }else if(netType==-1){
            res=R.drawable.ic_network_broken;
        }else {
            res=R.drawable.ic_network_broken;

        }
        return res;
    }
}
