/*
 * Mirrors JSON in which stateInfo is an object holding a deviceId string and a values array of
 * DeviceSwitchStateAll; JsonManager.getDeviceSwitchState returns only that values list.
 */
package com.zenlavex.anxinyongdian.entitys;

import java.util.List;

public class DeviceSwitchStateAllModel {

    private DeviceData stateInfo;

    public DeviceData getStateInfo() {
        return stateInfo;
    }

    public void setStateInfo(DeviceData stateInfo) {
        this.stateInfo = stateInfo;
    }

    /**
     * Static, so it can be created without an enclosing model object; Gson fills deviceId and
     * values by field name.
     */
    public static class DeviceData {

        private String deviceId;
        private List<DeviceSwitchStateAll> values;

        public List<DeviceSwitchStateAll> getValues() {
            return values;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
        public void setValues(List<DeviceSwitchStateAll> values) {
            this.values = values;
        }

    }
}
