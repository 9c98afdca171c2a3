/*
 * Immutable record of what a device reports on activation: its physical id and device version,
 * plus an optional MAC address, module version and coordinates.
 */
package com.bradalin.service;

/**
 * What a device reports when activated; mac, module version and location may be null.
 */
public class ACDeviceActive {
    private final String physicalDeviceId;
    private final String deviceVersion;
    private final String mac;
    private final String moduleVersion;
    /**
     * A boxed Double, so an absent location is null rather than 0.0, which is a real coordinate.
     */
    private final Double latitude;
    private final Double longitude;

    /**
     * Nothing is checked here, so null may arrive in any field, not only the optional ones.
     */
    public ACDeviceActive(String physicalDeviceId, String deviceVersion, String mac, String moduleVersion,
                          Double latitude, Double longitude) {
        this.physicalDeviceId = physicalDeviceId;
        this.deviceVersion = deviceVersion;
        this.mac = mac;
        this.moduleVersion = moduleVersion;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getPhysicalDeviceId() { return physicalDeviceId; }

    public String getDeviceVersion() { return deviceVersion; }

    public String getMac() { return mac; }

    public String getModuleVersion() { return moduleVersion; }

    public Double getLatitude() { return latitude; }

    public Double getLongitude() { return longitude; }
}
