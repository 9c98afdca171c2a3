/*
 * Carries one data item received for a topic: type, key and a JSON value. The subdomain is a
 * transient field that Gson leaves unset, so it is supplied separately. parseTopic rebuilds the
 * matching Topic so the data can be compared with topics built by the factories.
 */
package com.bradalin.service;

import com.google.gson.JsonElement;

public class TopicData {
    private String type;
    private String key;
    private JsonElement value;
    private transient String subDomain;

    protected TopicData(TopicData data, String subDomain) {
        this.type = data.type;
        this.key = data.key;
        this.value = data.value;
        this.subDomain = subDomain;
    }

    public static final String FRAME_DEVICE = "deviceData";
    public static final String FRAME_CUSTOM = "customData";

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        // Returns JSON text, so a string value comes back with its surrounding quotes, and a null
        // value throws.
        return value.toString();
    }

    @Override
    public String toString() {
        return "TopicData{" +
                "subDomain='" + subDomain + '\'' +
                ", type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", value=" + value +
                '}';
    }

    public Topic parseTopic() {
        String deviceId = getKey();
        // For the three device types, the key is parsed as a long: a non-numeric key throws
        // NumberFormatException and a null subdomain throws in DeviceTopic. Any other type goes to
        // customTopic, which rejects remaining "zc-" types such as the class type.
        switch (getType()) {
            case Topic.PROPERTY:
                return DeviceTopic.property(subDomain, Long.valueOf(deviceId));
            case Topic.STATUS:
                return DeviceTopic.status(subDomain, Long.valueOf(deviceId));
            case Topic.WARNING:
                return DeviceTopic.warning(subDomain, Long.valueOf(deviceId));
        }
        return Topic.customTopic(subDomain, type, deviceId);
    }
}
