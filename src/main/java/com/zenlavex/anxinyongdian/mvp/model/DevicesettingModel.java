/*
 * Adds to DevicestateModel one call that sends a DeviceParamInfo's eleven numeric line parameters
 * and its faultsAct value to CommandSet.setBoxLinParaAll, with the result going to the given
 * callback.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;

import java.util.ArrayList;
import java.util.List;

public class DevicesettingModel extends DevicestateModel {
    public void settingPara(DeviceParamInfo paramInfo, CommandCallBack<Boolean> commandCallBack){
        // The values travel as a list without keys, so their order alone ties each value to its
        // parameter; reordering or inserting entries here changes what setBoxLinParaAll receives.
        List<Long> values = new ArrayList<>();
        values.add(paramInfo.getLimitedEleEnergy());
        values.add(paramInfo.getLimitedPower());
        values.add(paramInfo.getCurrentCapacity());
        values.add(paramInfo.getOverTempProSetting());
        values.add(paramInfo.getOverTempEarlyWarn());
        values.add(paramInfo.getOverVoltageUpperLim());
        values.add(paramInfo.getUnderVoltageLowerLim());
        values.add(paramInfo.getRatedLeakActCurrent());
        values.add(paramInfo.getLeakCurrentEarlyWarn());
        values.add(paramInfo.getVoltageActTime());
        values.add(paramInfo.getVoltageRecTime());
        CommandSet.setBoxLinParaAll(paramInfo.getPhysicalDeviceId(),paramInfo.getDeviceId(),paramInfo.getLineId(),paramInfo.getDeviceType(), paramInfo.getFaultsAct(), values, commandCallBack);
    }
}
