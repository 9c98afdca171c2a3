/*
 * Mirrors JSON in which stateInfo is an object holding a deviceId string and a values array of
 * DeviceRunPara; Gson fills it by field name, and JsonManager.getDeviceRunInfo returns only the
 * values list.
 */
package com.zenlavex.anxinyongdian.entitys;

import java.util.List;

public class DeviceRunParaModel {

    private DeviceData stateInfo;

    public DeviceData getStateInfo() {
        return stateInfo;
    }

    public void setStateInfo(DeviceData stateInfo) {
        this.stateInfo = stateInfo;
    }

    /**
     * Static, so Gson can create it without an enclosing DeviceRunParaModel; deviceId here is a
     * string, unlike the numeric ids elsewhere.
     */
    public static class DeviceData {

        private String deviceId;
        private List<DeviceRunPara> values;

        public List<DeviceRunPara> getValues() {
            return values;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
        public void setValues(List<DeviceRunPara> values) {
            this.values = values;
        }

    }
}
