/*
 * Plain holder for the four columns of a bound box's row, with a no-argument constructor and a
 * full one.
 */
package com.zenlavex.anxinyongdian.sqlentitys;

/**
 * A bound box kept in the local database: row id, cloud device id, physical id and name.
 */
public class DeviceList {
    /**
     * Boxed, so the row id can be null when unset, unlike the primitive deviceId.
     */
    private Long id;
    private long deviceId;
    private String physicalDeviceId;
    private String name;

    public DeviceList() {
    }

    public DeviceList(Long id, long deviceId, String physicalDeviceId, String name) {
        this.id = id;
        this.deviceId = deviceId;
        this.physicalDeviceId = physicalDeviceId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public void setPhysicalDeviceId(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
