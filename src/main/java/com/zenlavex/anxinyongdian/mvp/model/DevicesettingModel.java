package com.zenlavex.anxinyongdian.mvp.model;

import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;

import java.util.ArrayList;
import java.util.List;

public class DevicesettingModel extends DevicestateModel {
    /**
     * Packs the line limits into a list and sends them in one command.
     */
    public void settingPara(DeviceParamInfo result, CommandCallBack<Boolean> commandCallBack){
        // The list is positional, so the order of these eleven values must match what
        // setBoxLinParaAll expects. Reordering or dropping one shifts every value after it.
        List<Long> temp = new ArrayList<>();
        temp.add(result.getLimitedEleEnergy());
        temp.add(result.getLimitedPower());
        temp.add(result.getCurrentCapacity());
        temp.add(result.getOverTempProSetting());
        temp.add(result.getOverTempEarlyWarn());
        temp.add(result.getOverVoltageUpperLim());
        temp.add(result.getUnderVoltageLowerLim());
        temp.add(result.getRatedLeakActCurrent());
        temp.add(result.getLeakCurrentEarlyWarn());
        temp.add(result.getVoltageActTime());
        temp.add(result.getVoltageRecTime());
        CommandSet.setBoxLinParaAll(result.getPhysicalDeviceId(),result.getDeviceId(),result.getLineId(),result.getDeviceType(), result.getFaultsAct(), temp, commandCallBack);
    }
}
