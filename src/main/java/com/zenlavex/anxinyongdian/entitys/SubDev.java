package com.zenlavex.anxinyongdian.entitys;

/**
 * One breaker of a box as the box lists them (JsonManager.getBoxList): type, line, name and its
 * rated current in A (the "Norms" of the settings screen).
 */
public class SubDev {
    private int deviceType;
    private long lineId;
    private String lineName;
    private long norms;

    public int getDeviceType() {
        return deviceType;
    }

    public long getLineId() {
        return lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public long getNorms() {
        return norms;
    }
}
