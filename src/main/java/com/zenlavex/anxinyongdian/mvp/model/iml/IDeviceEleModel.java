/*
 * Declares one load of a breaker's electricity counts by result type, report type and time,
 * delivered as DeviceEleCountInfoFace to a ResultCallBack.
 */
package com.zenlavex.anxinyongdian.mvp.model.iml;

import android.app.Activity;

import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceEleCountInfoFace;
import com.zenlavex.anxinyongdian.mvp.callback.ResultCallBack;

public interface IDeviceEleModel {
    void loadData(Activity activity, String resultType, long reportType, DeviceParamInfo mDeviceParamInfo, long time, ResultCallBack<DeviceEleCountInfoFace> callBack);
}
