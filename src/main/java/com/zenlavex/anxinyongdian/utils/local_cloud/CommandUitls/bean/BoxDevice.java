/*
 * Holds one box's identifiers, owner, subdomain and online status as a Serializable value so it
 * can be passed between screens. The constructor sets every field, and afterwards only the name
 * and the status can change, through their setters.
 */
package com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean;

import java.io.Serializable;

/**
 * A distribution box bound to the user, as listed by CommandSet.getBoxDevices; handed between
 * screens as the "parameter" / "BoxDevice" extra.
 */
public class BoxDevice implements Serializable {
    private long deviceId;
    private String physicalDeviceId;
    private String name;
    private long owner;
    private long subDomainId;
    private String subDomain;
    /** 0 offline, 1 online (cloud), as the bind manager reports it. */
    private int status;

    /**
     * Takes all seven values at once. There is no no-argument constructor, so a caller must supply
     * every field.
     */
    public BoxDevice(long deviceId, String physicalDeviceId, String name, long owner, long subDomainId, String subDomain, int status) {
        this.deviceId = deviceId;
        this.physicalDeviceId = physicalDeviceId;
        this.name = name;
        this.owner = owner;
        this.subDomainId = subDomainId;
        this.subDomain = subDomain;
        this.status = status;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes only this object; nothing here passes the new name on to anything else.
     */
    public void setName(String name) {
        this.name = name;
    }

    public long getOwner() {
        return owner;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
