/*
 * Runs the Wi-Fi step of adding a box. The constructor makes one activator for the boxes' module
 * and, when the phone's Wi-Fi name is readable, fills it into the view. connection() then reads
 * the name and password the view holds at that moment, sends them through the activator, and
 * passes the found boxes or the failure code to the view. stop() ends the work on that same
 * activator and drops its outcome.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.zenlavex.anxinyongdian.mvp.bean.YYCanBindDevice;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.model.AddbModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IAddbModel;
import com.zenlavex.anxinyongdian.mvp.views.IAddBView;

import java.util.List;

/**
 * Wi-Fi provisioning: sends the Wi-Fi name and password through the box module's activator and
 * hands the boxes found (or the error code) to the view.
 */
public class AddbPresenter {
    /** The Wi-Fi module in the boxes. */
    private static final int ACTIVATOR_TYPE = ACDeviceActivator.HF;
    private IAddBView mAddBView;
    private IAddbModel mAddbModel;
    private ACDeviceActivator mACDeviceActivator;

    public AddbPresenter(IAddBView addBView) {
        this.mAddBView = addBView;
        mAddbModel = new AddbModel();
        // Kept for the presenter's life, so connection and stop act on the same activator.
        mACDeviceActivator = AC.deviceActivator(ACTIVATOR_TYPE);
        // The phone's current Wi-Fi is the one the box is to join.
        WifiManager wifiManager = (WifiManager) AC.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Android gives WifiManager.UNKNOWN_SSID when the name can't be read; the view's name
        // field is then left as it was.
        if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
            // Android wraps a readable SSID in double quotes: "\"home\"" becomes home.
            mAddBView.setName(wifiInfo.getSSID().replace("\"", ""));
        }
    }

    public void connection() {
        mAddbModel.getCanBindDevices(mACDeviceActivator, mAddBView.getName(), mAddBView.getPassword(), new LoginCallBack<List<YYCanBindDevice>>() {
            @Override
            public void onSuccess(List<YYCanBindDevice> devices) {
                mAddBView.initDevices(devices);
            }

            @Override
            public void onFailure(int code) {
                mAddBView.show(code);
            }

            @Override
            public void onFailure(String msg) {
                // A failure carrying only a message is shown as code 0.
                mAddBView.show(0);
            }
        });
    }

    /**
     * Hands the caller's callback through unchanged, so the caller alone handles the outcome.
     */
    public void bindDevice(String physicalDeviceId, int position, BaseCallBack callBack) {
        mAddbModel.bindDevice(physicalDeviceId, position, callBack);
    }

    public void stop() {
        mAddbModel.stop(mACDeviceActivator, new BaseCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
