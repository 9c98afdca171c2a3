/*
 * Reads and toggles a device's timer tasks through CommandSet. getTimerTask fetches the TimerInfo
 * list for the device named in a DeviceParamInfo and wraps each entry in a DeviceTimerBean.
 * openTimer flips one bean's enabled flag on the device and, on success, on the bean itself.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.entitys.TimerInfo;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceTimerBean;
import com.zenlavex.anxinyongdian.mvp.callback.ResultCallBack;
import com.zenlavex.anxinyongdian.mvp.model.iml.IDevicestimerModel;
import com.zenlavex.anxinyongdian.mvp.utils.TimerTaskUtils;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DevicestimerModel implements IDevicestimerModel {

    @Override
    public void getTimerTask(final DeviceParamInfo paramInfo, final ResultCallBack<List<DeviceTimerBean>> callBack) {
        CommandSet.queryTimerTask(paramInfo.getPhysicalDeviceId(), paramInfo.getDeviceId(),
                paramInfo.getLineId(), (int) paramInfo.getDeviceType(), new CommandCallBack<List<TimerInfo>>() {
                    @Override
                    public void onSucceed(List<TimerInfo> timers) {
                        // Each bean merges the device identity from paramInfo with one timer's
                        // fields, in the device's order. An empty timer list yields an empty list
                        // on onSuccess.
                        List<DeviceTimerBean> timerBeans = new ArrayList<>();
                        for (int i = 0; i < timers.size(); i++) {
                            timerBeans.add(new DeviceTimerBean(paramInfo.getPhysicalDeviceId(), paramInfo.getDeviceId(), paramInfo.getDeviceType(),
                                    paramInfo.getLineId(), timers.get(i).getTime(), timers.get(i).getTaskType(), timers.get(i).getCycleType(),
                                    timers.get(i).getIsControl(), timers.get(i).getRowId(), timers.get(i).getHour(), timers.get(i).getMinute(),
                                    timers.get(i).getWeek(), timers.get(i).getDay()));
                            Log.e("定时认为", "" + timerBeans.get(i).toString());
                        }
                        callBack.onSuccess(timerBeans);
                    }

                    @Override
                    public void onError(int errorCode) {
                        Log.e("定时认为", "" + errorCode);
                        callBack.onFailure(errorCode);
                    }
                });
    }

    @Override
    public void openTimer(final DeviceTimerBean mDeviceTimerBean, final ResultCallBack<DeviceTimerBean> callBack) {
        // A one-off timer (cycle type 0) whose time check returns 1 is rejected with code 103
        // before any command is sent.
        if (mDeviceTimerBean.getCycleType()==0&& TimerTaskUtils.filterTimeStampHour(mDeviceTimerBean.getTime())==1) {
            callBack.onFailure(103);
            return;
        }
        // Requests the opposite of the current state: isControl 0 sends 1, and any other value
        // sends 0.
        long isopen = mDeviceTimerBean.getIsControl()==0?1:0;
        CommandSet.setTimerTask(isopen, mDeviceTimerBean, new CommandCallBack<Boolean>() {
            @Override
            public void onSucceed(Boolean result) {
                if (result) {
                    // The bean is flipped only after the device confirms, so the same object
                    // handed to onSuccess reflects the new state.
                    mDeviceTimerBean.setIsControl(mDeviceTimerBean.getIsControl()!=0?0:1);
                    callBack.onSuccess(mDeviceTimerBean);
                } else {
                    // Failure codes read the unchanged flag: 100 when it was 1, 101 otherwise. The
                    // error path below uses the same rule.
                    callBack.onFailure(mDeviceTimerBean.getIsControl()==1?100:101);
                }
            }

            @Override
            public void onError(int errorCode) {
                callBack.onFailure(mDeviceTimerBean.getIsControl()==1?100:101);
            }
        });
    }
}
