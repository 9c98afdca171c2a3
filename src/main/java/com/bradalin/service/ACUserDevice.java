/*
 * Record of a device bound to the user: a fixed identity (cloud and physical ids, owner, name,
 * product sub domain and AES key) set at construction, plus attributes, profiles and a status that
 * can be replaced later.
 */
package com.bradalin.service;

/**
 * A device bound to the user. status: 0 offline, 1 online in the cloud, 2 found on the local
 * network only, 3 both.
 */
public class ACUserDevice {
    private final long deviceId;
    private final long owner;
    private final String name;
    private final long subDomainId;
    private final String subDomain;
    private final String aesKey;
    /**
     * Public as well as exposed through getPhysicalDeviceId; being final, it cannot be reassigned
     * either way.
     */
    public final String physicalDeviceId;
    private ACObject attributes;
    private ACObject profiles;
    /**
     * Starts at 0 (offline) until setStatus. By the class rule, 3 means both 1 (online in the
     * cloud) and 2 (found on the local network) hold, since 1 | 2 = 3.
     */
    private int status;

    public ACUserDevice(long deviceId, long owner, String name, long subDomainId, String subDomain, String aesKey,
                        String physicalDeviceId) {
        this.deviceId = deviceId;
        this.owner = owner;
        this.name = name;
        this.subDomainId = subDomainId;
        this.subDomain = subDomain;
        this.aesKey = aesKey;
        this.physicalDeviceId = physicalDeviceId;
    }

    public long getDeviceId() { return deviceId; }

    public long getOwner() { return owner; }

    public String getName() { return name; }

    public long getSubDomainId() { return subDomainId; }

    public String getSubDomain() { return subDomain; }

    public String getAesKey() { return aesKey; }

    public String getPhysicalDeviceId() { return physicalDeviceId; }

    public ACObject getAttributes() { return attributes; }

    public void setAttributes(ACObject attributes) { this.attributes = attributes; }

    public ACObject getProfiles() { return profiles; }

    public void setProfiles(ACObject profiles) { this.profiles = profiles; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }
}
