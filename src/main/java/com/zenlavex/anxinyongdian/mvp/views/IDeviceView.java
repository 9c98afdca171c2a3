package com.zenlavex.anxinyongdian.mvp.views;

import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.entitys.DeviceRunPara;
import com.zenlavex.anxinyongdian.entitys.DeviceSwitchStateAll;
import com.zenlavex.anxinyongdian.mvp.bean.subscribeInfo;

import java.util.List;

/**
 * The box screen: its breakers' states, live readings and pushed changes.
 */
public interface IDeviceView {
    /** 1 data error, 2/4 leakage test started/failed, 3 switch on first, 5 rename failed, 6 test running, 7 guest, 8 guest data, 9 no details. */
    void show(int code);

    void setLiveData(List<DeviceRunPara> result);

    void setSwitchState(List<DeviceSwitchStateAll> result);

    void toParticulars(DeviceParamInfo result, long mNorms);

    void SubscribeRefresh(long deviceTypes, long lineIds, Long workStates, Long lockStates, Long remotelockStates, Boolean switchStates);

    void SubscribeRefresh(subscribeInfo mSubscribeInfo);
}
