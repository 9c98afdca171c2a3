/*
 * Plain mutable holder with no logic beyond field access; its three constructors differ only in
 * which fields they fill, and every field can be changed later through its setter.
 */
package com.zenlavex.anxinyongdian.mvp.bean;

/**
 * Device state record that pairs a gateway MAC address and line with a switch state, a user and a
 * uuid.
 */
public class subscribeInfo {
    private int lockState;
    private int workState;
    private int deviceType;
    /**
     * Gateway MAC address kept as a string; no format is checked here, and it is null until set.
     */
    private String gateWayMacAddr;
    private int lineId;
    private boolean switchState;
    private int userId;
    private String uuid;

    /**
     * Leaves the strings null, the ints 0 and switchState false until the setters run.
     */
    public subscribeInfo() {
    }

    /**
     * Sets all eight fields, and is the only constructor that fills lockState and workState.
     */
    public subscribeInfo(int lockState, int workState, int deviceType, String gateWayMacAddr, int lineId, boolean switchState, int userId, String uuid) {
        this.lockState = lockState;
        this.workState = workState;
        this.deviceType = deviceType;
        this.gateWayMacAddr = gateWayMacAddr;
        this.lineId = lineId;
        this.switchState = switchState;
        this.userId = userId;
        this.uuid = uuid;
    }

    /**
     * lockState and workState keep their default 0 here, so call their setters or use the
     * eight-argument constructor when they matter.
     */
    public subscribeInfo(int deviceType, String gateWayMacAddr, int lineId, boolean switchState, int userId, String uuid) {
        this.deviceType = deviceType;
        this.gateWayMacAddr = gateWayMacAddr;
        this.lineId = lineId;
        this.switchState = switchState;
        this.userId = userId;
        this.uuid = uuid;
    }

    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public int getWorkState() {
        return workState;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getGateWayMacAddr() {
        return gateWayMacAddr;
    }

    public void setGateWayMacAddr(String gateWayMacAddr) {
        this.gateWayMacAddr = gateWayMacAddr;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public boolean isSwitchState() {
        return switchState;
    }

    public void setSwitchState(boolean switchState) {
        this.switchState = switchState;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
