package com.zenlavex.anxinyongdian.mvp.utils;

import android.util.Log;

import com.zenlavex.anxinyongdian.R;

/**
 * 获取设备列表对应Image
 */

public class DeviceUtile {

    /**
     * i is the network type and j the signal strength in 0 to 100; e.g. wifi with j 60 gives the
     * third wifi icon.
     */
    public static int judgeResources(int i, int j) {
        Log.e("总电量和网络信号", "i=" + i + "::::j==" + j);
        int res=0;
        if (i == 0) {// 2G/3G/4G 0/1/2/3  手机网络 , 1:wifi,-1 网络未连接
            // Negative j falls into the weakest bucket; the checks are in ascending order, so j
            // above 100 gets the strongest.
            if (j < 25) {
                res=R.drawable.ic_network_1;
            } else if (j < 50 && j >= 25) {
                res=R.drawable.ic_network_2;
            } else if (j < 75 && j >= 50) {
                res=R.drawable.ic_network_3;
            } else if (j >= 75) {
                res=R.drawable.ic_network_4;
            }
        } else if (i == 1) {
            if (j < 25) {
                res=R.drawable.ic_wifi_1;
            } else if (j < 50 && j >= 25) {
                res=R.drawable.ic_wifi_2;
            } else if (j < 75 && j >= 50) {
                res=R.drawable.ic_wifi_3;
            } else if (j >= 75) {
               res=R.drawable.ic_wifi_4;
            }
        }else if(i==-1){
            res=R.drawable.ic_network_broken;
        }else {
            res=R.drawable.ic_network_broken;

        }
        return res;
    }
}
