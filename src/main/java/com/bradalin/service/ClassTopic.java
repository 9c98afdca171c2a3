/*
 * Builds the topic for data-class changes. Gson turns the class name, primary key map and change
 * kind into a JSON object, which becomes the topic key, and the subdomain is left null.
 */
package com.bradalin.service;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Map;

public class ClassTopic {
    private final String className;

    private final Map<String, Object> primaryKey;

    private final int opType;

    private ClassTopic(String className, Map<String, Object> primaryKey, int opType) {
        this.className = className;
        // A null map throws here.
        this.primaryKey = Collections.unmodifiableMap(primaryKey);
        this.opType = opType;
    }

    public static Topic format(String className, Map<String, Object> primaryKey, int opType) {
        ClassTopic classTopic = new ClassTopic(className, primaryKey, opType);
        return new Topic(null, Topic.CLASS, new Gson().toJsonTree(classTopic));
    }
}
