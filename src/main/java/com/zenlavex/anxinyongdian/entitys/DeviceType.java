/*
 * Holds a device's id and type along with its model, line name, maker code and MAC text. The only
 * constructor requires id and type; the other fields are filled through setters.
 */
package com.zenlavex.anxinyongdian.entitys;

public class DeviceType {
    private long  deviceId=-1;//设备ID
    private int deviceType=-1;//设备类型
    private String deviceSpace;//设备型号
    private String childName;//线路名称
    /**
     * Starts at -1, like deviceId and deviceType, while the String fields start as null until set.
     */
    private int made=-1;//设备生产商
    private String mac;//设备Mac

    /**
     * With no no-argument constructor, every instance made in code has to supply an id and a type.
     */
    public DeviceType(long deviceId, int deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceSpace() {
        return deviceSpace;
    }

    public String getChildName() {
        return childName;
    }

    public int getMade() {
        return made;
    }

    public String getMac() {
        return mac;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceSpace(String deviceSpace) {
        this.deviceSpace = deviceSpace;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setMade(int made) {
        this.made = made;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
