/*
 * Wraps a stateInfo list of DeviceInfoState. Gson matches the field name, not the getter names, so
 * the JSON key has to be stateInfo.
 */
package com.zenlavex.anxinyongdian.entitys;

import java.util.List;

public class DevicesInfoStateModel {

    private List<DeviceInfoState> stateInfo;

    public List<DeviceInfoState> getDeviceInfoState() {
        return stateInfo;
    }

    public void setDeviceInfoState(List<DeviceInfoState> deviceInfoState) {
        this.stateInfo = deviceInfoState;
    }
}
