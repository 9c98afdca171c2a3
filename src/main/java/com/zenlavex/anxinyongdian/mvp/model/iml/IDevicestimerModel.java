/*
 * Declares fetching the timer tasks of the breaker a DeviceParamInfo names, and opening one timer,
 * each answered through a ResultCallBack.
 */
package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceTimerBean;
import com.zenlavex.anxinyongdian.mvp.callback.ResultCallBack;

import java.util.List;

public interface IDevicestimerModel {
    void getTimerTask(DeviceParamInfo paramInfo, ResultCallBack<List<DeviceTimerBean>> callBack);

    void openTimer(DeviceTimerBean mDeviceTimerBean, ResultCallBack<DeviceTimerBean> callBack);
}
