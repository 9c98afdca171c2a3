package com.zenlavex.anxinyongdian.entitys;

import java.util.List;

/**
 * Gson wrapper for the sub-device list of a box; like DevicesInfoStateModel, the JSON key is
 * stateInfo.
 */
public class SubDevModel {

    private List<SubDev> stateInfo;

    public List<SubDev> getDeviceInfoState() {
        return stateInfo;
    }
}
