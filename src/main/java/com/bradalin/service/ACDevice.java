/*
 * Immutable record of a device's registry details: IP address, device and module versions,
 * activation and last-online times, and country, province and city. Every value is kept as a
 * String exactly as passed, with no parsing or validation.
 */
package com.bradalin.service;

/**
 * A device's registry record: address, versions, activation and last-online times, location.
 */
public class ACDevice {
    private final String ipAddress;
    private final String deviceVersion;
    private final String moduleVersion;
    /**
     * The times are kept as text and nothing here parses them, so callers cannot rely on any
     * particular format.
     */
    private final String activeTime;
    private final String lastOnlineTime;
    private final String country;
    private final String province;
    private final String city;

    /**
     * The argument order matches the field order; all eight are Strings, so a swapped pair still
     * compiles.
     */
    public ACDevice(String ipAddress, String deviceVersion, String moduleVersion, String activeTime,
                    String lastOnlineTime, String country, String province, String city) {
        this.ipAddress = ipAddress;
        this.deviceVersion = deviceVersion;
        this.moduleVersion = moduleVersion;
        this.activeTime = activeTime;
        this.lastOnlineTime = lastOnlineTime;
        this.country = country;
        this.province = province;
        this.city = city;
    }

    public String getIpAddress() { return ipAddress; }

    public String getDeviceVersion() { return deviceVersion; }

    public String getModuleVersion() { return moduleVersion; }

    public String getActiveTime() { return activeTime; }

    public String getLastOnlineTime() { return lastOnlineTime; }

    public String getCountry() { return country; }

    public String getProvince() { return province; }

    public String getCity() { return city; }
}
