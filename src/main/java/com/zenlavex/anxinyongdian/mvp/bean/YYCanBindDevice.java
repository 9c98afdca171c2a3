package com.zenlavex.anxinyongdian.mvp.bean;

/**
 * A box found by Wi-Fi provisioning, shown as a card. state: 0 not bound by this user, 1 already bound
 * (name is then the bound box's name).
 */
public class YYCanBindDevice {
    private int state;
    private String physicalDeviceId;
    private long subDomainId;
    private String name;

    public YYCanBindDevice(int state, String physicalDeviceId, long subDomainId) {
        this(state, physicalDeviceId, subDomainId, null);
    }

    public YYCanBindDevice(int state, String physicalDeviceId, long subDomainId, String name) {
        this.state = state;
        this.physicalDeviceId = physicalDeviceId;
        this.subDomainId = subDomainId;
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public String getName() {
        return name;
    }
}
