/*
 * Identifies a subscription topic by subdomain, type and JSON key, and compares topics by value.
 * customTopic builds custom topics and refuses the reserved "zc-" prefix. DeviceTopic and
 * ClassTopic build the reserved device and class types through the package-private constructors.
 */
package com.bradalin.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Objects;

public class Topic {
    /**
     * Being transient, it is left out when Gson serializes the topic, yet equals and hashCode
     * still include it.
     */
    public final transient String subDomain;
    private final String type;
    private final JsonElement key;

    private static final String PREFIX = "zc-";
    public static final String STATUS = PREFIX + "status";
    public static final String PROPERTY = PREFIX + "property";
    public static final String WARNING = PREFIX + "warning";
    public static final String CLASS = PREFIX + "class";

    Topic(String subDomain, String type, JsonElement key) {
        this.subDomain = subDomain;
        this.type = type;
        this.key = key;
    }

    Topic(String subDomain, String type, String key) {
        // A plain string key becomes a JSON string primitive.
        this(subDomain, type, new Gson().toJsonTree(key));
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Topic topic = (Topic) obj;
        if (!Objects.equals(subDomain, topic.subDomain)) return false;
        // type and key are assumed non-null: a null in either throws here and in hashCode, while a
        // null subDomain is allowed.
        if (!type.equals(topic.type)) return false;
        return key.equals(topic.key);
    }

    @Override
    public int hashCode() {
        int result = subDomain != null ? subDomain.hashCode() : 0;
        result = 31 * result + type.hashCode();
        result = 31 * result + key.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Topic{" +
                "subDomain='" + subDomain + '\'' +
                ", type='" + type + '\'' +
                ", key=" + key +
                '}';
    }

    public static boolean isPreserved(String type) {
        // Case-insensitive, so "ZC-foo" is also reserved; a null type throws.
        return type.toLowerCase().startsWith(PREFIX);
    }

    /**
     * 自定义topic
     *
     * @param subDomain
     * @param type
     * @param key
     * @return
     */
    public static Topic customTopic(String subDomain, String type, String key) {
        if (isPreserved(type)) {
            throw new IllegalArgumentException("Type \"" + type + "\" preserved for internal use");
        }
        return new Topic(subDomain, type, key);
    }
}
