/*
 * Declares what the Wi-Fi and bind-by-id presenters ask of the model: boxes found through an
 * activator with a Wi-Fi name and password, stopping that same activator, and binding a box id.
 */
package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.bradalin.cloudservice.ACDeviceActivator;
import com.zenlavex.anxinyongdian.mvp.bean.YYCanBindDevice;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

/**
 * Wi-Fi provisioning of a box and binding it to the user.
 */
public interface IAddbModel {
    void bindDevice(String uuid, String name, BaseCallBack callBack);

    /**
     * AddbPresenter calls this form with the box's index in its found list.
     */
    void bindDevice(String uuid, int position, BaseCallBack callBack);

    void getBindedDevices(LoginCallBack<List<BoxDevice>> callBack);

    void getCanBindDevices(ACDeviceActivator mACDeviceActivator, String ssid, String password, LoginCallBack<List<YYCanBindDevice>> callBack);

    void stop(ACDeviceActivator mACDeviceActivator, BaseCallBack callBack);
}
