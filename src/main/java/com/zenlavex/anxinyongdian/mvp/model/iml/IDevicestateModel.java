/*
 * Declares reading a breaker's parameters, which DevicePresenter treats as successful only when
 * the callback's code is 0, and deriving DevicesStateInterface rows from such parameters.
 */
package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.entitys.DevicesStateInterface;
import com.zenlavex.anxinyongdian.mvp.callback.RunningCallBack;

import java.util.List;

public interface IDevicestateModel {
    void getParamInfo(DeviceParamInfo request, RunningCallBack<DeviceParamInfo> callBack);

    List<DevicesStateInterface> getDevicesStateInterfaces(DeviceParamInfo mDeviceParamInfo);
}
