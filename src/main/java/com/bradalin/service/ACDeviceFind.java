/*
 * Holds one local-network discovery result for a device: its product sub domain id, the address it
 * answered from, its physical id, link transport and encryption mode, plus a link quality that can
 * be updated later. Identity rests on the physical device id alone, so a set or map of finds keeps
 * one entry per physical device even when its address or link quality changes.
 */
package com.bradalin.service;

/**
 * A device found on the local network. Two finds of the same physical device are equal.
 */
public class ACDeviceFind {
    private final long subDomainId;
    /**
     * Not final, so setIp can move a find to a new address while it stays equal to earlier finds
     * of the same device.
     */
    private String ip;
    private final String physicalDeviceId;
    private final int lanMode;
    private final int securityMode;
    private int linkQuality;

    /**
     * @param lanMode      0 TCP, 1 UDP, 2 HTTP
     * @param securityMode ordinal of {@link ACDeviceSecurityMode}, -1 when unknown
     */
    public ACDeviceFind(long subDomainId, String ip, String physicalDeviceId, int lanMode, int securityMode) {
        this.subDomainId = subDomainId;
        this.ip = ip;
        this.physicalDeviceId = physicalDeviceId;
        this.lanMode = lanMode;
        this.securityMode = securityMode;
    }

    public ACDeviceFind(long subDomainId, String ip, String physicalDeviceId) {
        // Defaults to lanMode 0 (TCP) and securityMode -1 (unknown).
        this(subDomainId, ip, physicalDeviceId, 0, -1);
    }

    public long getSubDomainId() { return subDomainId; }

    public String getIp() { return ip; }

    public void setIp(String ip) { this.ip = ip; }

    public String getPhysicalDeviceId() { return physicalDeviceId; }

    public int getLanMode() { return lanMode; }

    public int getSecurityMode() { return securityMode; }

    public int getLinkQuality() { return linkQuality; }

    public void setLinkQuality(int linkQuality) { this.linkQuality = linkQuality; }

    @Override
    public boolean equals(Object o) {
        // Compares physicalDeviceId only; subDomainId, ip, both modes and link quality play no
        // part.
        return o instanceof ACDeviceFind && physicalDeviceId.equals(((ACDeviceFind) o).physicalDeviceId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal finds always share a hash
        // code.
        return physicalDeviceId.hashCode();
    }
}
