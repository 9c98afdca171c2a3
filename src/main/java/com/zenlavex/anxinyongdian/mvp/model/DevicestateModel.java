/*
 * Fetches a device's electrical parameters through CommandSet and turns them into display rows.
 * getParamInfo runs the asynchronous query, and its DeviceParamInfo result is then passed to
 * getDevicesStateInterfaces. That method builds a labelled, unit-tagged list, with scaled readings
 * as DeviceState and raw values as DeviceStateL.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.entitys.DeviceState;
import com.zenlavex.anxinyongdian.entitys.DeviceStateL;
import com.zenlavex.anxinyongdian.entitys.DevicesStateInterface;
import com.zenlavex.anxinyongdian.mvp.callback.RunningCallBack;
import com.zenlavex.anxinyongdian.mvp.model.iml.IDevicestateModel;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;

import java.util.ArrayList;
import java.util.List;

public class DevicestateModel implements IDevicestateModel {

    @Override
    public void getParamInfo(final DeviceParamInfo request, final RunningCallBack<DeviceParamInfo> callBack) {
        // The device type is cast to int for the command, and the result arrives only through the
        // callback, never as a return value.
        CommandSet.queryDeviceParamInfo(request.getPhysicalDeviceId(), request.getDeviceId(),
                request.getLineId(), (int) request.getDeviceType(), new CommandCallBack<DeviceParamInfo>() {
                    @Override
                    public void onSucceed(DeviceParamInfo paramInfo) {
                        callBack.onSuccess(paramInfo,0);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Failure still goes to onSuccess, with the untouched request and a status
                        // of -1 instead of 0, so callers must check the second argument.
                        callBack.onSuccess(request,-1);
                    }
                });
    }

    @Override
    public List<DevicesStateInterface> getDevicesStateInterfaces(DeviceParamInfo mDeviceParamInfo) {
        List<DevicesStateInterface> mDevicesStateInterfaces=new ArrayList<>();
        // Dividing by 10.0 makes this floating-point division, so a raw 2205 becomes 220.5 V.
        // Current and power factor divide by 100.0 (150 gives 1.5 A, 95 gives 0.95), and frequency
        // divides by 10.0 (500 gives 50.0 Hz).
        Double scaledValue=mDeviceParamInfo.getVoltage()/10.0;
        mDevicesStateInterfaces.add(new DeviceState("电压",scaledValue,"V"));
         scaledValue=mDeviceParamInfo.getCurrent()/100.0;
        mDevicesStateInterfaces.add(new DeviceState("电流",scaledValue,"A"));
        scaledValue=mDeviceParamInfo.getTotalElectricityQuan()/10.0;
        mDevicesStateInterfaces.add(new DeviceState("电能",scaledValue,"kW·h"));
        // Power, temperature and counter values are passed through unscaled as Long.
        Long storedValue=mDeviceParamInfo.getActivePower();
        mDevicesStateInterfaces.add(new DeviceStateL("有功功率",storedValue,"W"));
        storedValue=mDeviceParamInfo.getReactivePower();
        mDevicesStateInterfaces.add(new DeviceStateL("无功功率",storedValue,"Var"));
        scaledValue=mDeviceParamInfo.getPowerFactor()/100.0;
        mDevicesStateInterfaces.add(new DeviceState("功率因素",scaledValue,""));
        storedValue=mDeviceParamInfo.getTemperature();
        mDevicesStateInterfaces.add(new DeviceStateL("温度",storedValue,"℃"));
        // The leakage-current row is added only for device type 0, so other types get one fewer
        // entry.
        if(mDeviceParamInfo.getDeviceType()==0){
            storedValue=mDeviceParamInfo.getLeakageCurrent();
            mDevicesStateInterfaces.add(new DeviceStateL("漏电电流",storedValue,"mA"));
        }
        scaledValue=mDeviceParamInfo.getRate()/10.0;
        mDevicesStateInterfaces.add(new DeviceState("频率",scaledValue,"Hz"));
        storedValue=mDeviceParamInfo.getElemacTimes();
        mDevicesStateInterfaces.add(new DeviceStateL("电机转动次数",storedValue,"次"));
        storedValue=mDeviceParamInfo.getShortCirTimes();
        mDevicesStateInterfaces.add(new DeviceStateL("短路保护次数",storedValue,"次"));

        return mDevicesStateInterfaces;
    }
}
