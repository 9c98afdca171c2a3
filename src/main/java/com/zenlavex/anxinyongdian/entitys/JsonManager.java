/*
 * Turns JSON text into the app's entity and account beans with Gson, one method per target type.
 * Each call builds a new Gson and returns either the bean itself or the element or list unwrapped
 * from its stateInfo wrapper. The shared instance holds no state of its own, so the methods can be
 * called in any order.
 */
package com.zenlavex.anxinyongdian.entitys;

import com.google.gson.Gson;
import com.zenlavex.anxinyongdian.mvp.bean.QQInfo;
import com.zenlavex.anxinyongdian.mvp.bean.QQuserInfo;
import com.zenlavex.anxinyongdian.mvp.bean.WXuserInfo;
import com.zenlavex.anxinyongdian.mvp.bean.WeixinInfo;

import java.util.List;

public class JsonManager {

    private static JsonManager jsonManager;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static JsonManager getInstance() {
        if (jsonManager == null) {
            jsonManager = new JsonManager();
        }

        return jsonManager;
    }

    public DeviceInfoState getDeviceInfo(String json) {
        Gson gson = new Gson();
        DevicesInfoStateModel mDevicesInfoStateModel = gson.fromJson(json, DevicesInfoStateModel.class);
        // Returns only the first element. An empty stateInfo array throws
        // IndexOutOfBoundsException, and a missing stateInfo key, or an empty JSON string (for
        // which fromJson returns null), throws NullPointerException.
        return mDevicesInfoStateModel.getDeviceInfoState().get(0);
    }

    public List<DeviceRunPara> getDeviceRunInfo(String json) {
        Gson gson = new Gson();
        DeviceRunParaModel mDeviceRunParaModel = gson.fromJson(json, DeviceRunParaModel.class);
        // A missing stateInfo object throws NullPointerException; a missing values array makes
        // this return null.
        return mDeviceRunParaModel.getStateInfo().getValues();
    }

    public List<DeviceSwitchStateAll> getDeviceSwitchState(String json) {
        Gson gson = new Gson();
        DeviceSwitchStateAllModel deviceSwitchStateAllModel = gson.fromJson(json, DeviceSwitchStateAllModel.class);
        return deviceSwitchStateAllModel.getStateInfo().getValues();
    }

    public TimerInfo getTimerInfo(String json) {
        return new Gson().fromJson(json, TimerInfo.class);
    }

    public DeviceEleCountInfoDay getDeviceEleCountInfoDay(String json) {
        return new Gson().fromJson(json, DeviceEleCountInfoDay.class);
    }

    public DeviceEleCountInfoMonth getDeviceEleCountInfoMonth(String json) {
        return new Gson().fromJson(json, DeviceEleCountInfoMonth.class);
    }

    public DeviceEleCountInfoYear getDeviceEleCountInfoYear(String json) {
        return new Gson().fromJson(json, DeviceEleCountInfoYear.class);
    }

    public DeviceParamInfo getDeviceParamInfo(String json) {
        Gson gson = new Gson();
        DeviceParamInfoModel deviceParamInfoModel = gson.fromJson(json, DeviceParamInfoModel.class);
        // Same rules as getDeviceInfo: only the first element is returned, and an empty array or
        // missing key throws.
        return deviceParamInfoModel.getStateInfo().get(0);
    }

    public List<SubDev> getBoxList(String json) {
        // Unwraps the list through SubDevModel.getDeviceInfoState; an empty JSON string makes
        // fromJson return null and the call throw NullPointerException.
        return new Gson().fromJson(json, SubDevModel.class).getDeviceInfoState();
    }

    public QQInfo getQQInfo(String json) {
        return new Gson().fromJson(json, QQInfo.class);
    }

    public QQuserInfo getQQuserInfo(String json) {
        return new Gson().fromJson(json, QQuserInfo.class);
    }

    public WeixinInfo getWeixinInfo(String json) {
        return new Gson().fromJson(json, WeixinInfo.class);
    }

    public WXuserInfo getWXuserInfo(String json) {
        return new Gson().fromJson(json, WXuserInfo.class);
    }
}
