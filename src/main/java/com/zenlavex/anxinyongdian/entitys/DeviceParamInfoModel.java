/*
 * Gson target for JSON whose stateInfo key holds an array of DeviceParamInfo records.
 */
package com.zenlavex.anxinyongdian.entitys;

import java.util.List;

public class DeviceParamInfoModel {

    private List<DeviceParamInfo> stateInfo;

    public List<DeviceParamInfo> getStateInfo() {
        return stateInfo;
    }

    public void setStateInfo(List<DeviceParamInfo> stateInfo) {
        this.stateInfo = stateInfo;
    }
}
