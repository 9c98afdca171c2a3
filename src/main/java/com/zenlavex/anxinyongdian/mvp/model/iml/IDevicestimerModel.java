package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceTimerBean;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack5;

import java.util.List;

public interface IDevicestimerModel {
    void getTimerTask(DeviceParamInfo result, BaseCallBack5<List<DeviceTimerBean>> callBack);

    void openTimer(DeviceTimerBean mDeviceTimerBean, BaseCallBack5<DeviceTimerBean> callBack);
}
