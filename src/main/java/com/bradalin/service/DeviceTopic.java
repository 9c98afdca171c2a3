/*
 * Builds device topics of the reserved status, property and warning types, keyed by the device id.
 * The private constructor leaves the three factories as the only way in, and all of them go
 * through deviceTopic, which requires a subdomain.
 */
package com.bradalin.service;

public class DeviceTopic extends Topic {
    private DeviceTopic(String subDomain, String type, String key) {
        super(subDomain, type, key);
    }

    private static DeviceTopic deviceTopic(String subDomain, String type, long deviceId) {
        if (subDomain == null) {
            throw new IllegalArgumentException("DeviceTopic requires subDomain");
        }
        // The id becomes a decimal string and then a JSON string. So status("a", 5) equals another
        // status("a", 5), while status("a", 6) differs by key.
        return new DeviceTopic(subDomain, type, String.valueOf(deviceId));
    }

    /**
     * 【设备状态】topic
     *
     * @param subDomain
     * @param deviceId
     * @return
     */
    public static DeviceTopic status(String subDomain, long deviceId) {
        return deviceTopic(subDomain, STATUS, deviceId);
    }

    /**
     * 【设备属性】topic
     *
     * @param subDomain
     * @param deviceId
     * @return
     */
    public static DeviceTopic property(String subDomain, long deviceId) {
        return deviceTopic(subDomain, PROPERTY, deviceId);
    }

    /**
     * 【设备告警】topic
     *
     * @param subDomain
     * @param deviceId
     * @return
     */
    public static DeviceTopic warning(String subDomain, long deviceId) {
        return deviceTopic(subDomain, WARNING, deviceId);
    }
}
