package com.bradalin.service;

/**
 * A device that has joined the network through Wi-Fi provisioning and may now be bound.
 */
public class ACDeviceBind {
    private final long subDomainId;
    private final String physicalDeviceId;
    private final String ip;

    public ACDeviceBind(long subDomainId, String physicalDeviceId, String ip) {
        this.subDomainId = subDomainId;
        this.physicalDeviceId = physicalDeviceId;
        this.ip = ip;
    }

    public long getSubDomainId() { return subDomainId; }

    public String getPhysicalDeviceId() { return physicalDeviceId; }

    public String getIp() { return ip; }
}
