package com.bradalin.service;

import com.google.gson.JsonElement;

/**
 * A pushed change of a data class row, filled by Gson from the "classData" frame's payload:
 * {"className":"…", "opType":…, "primaryKey":{…}, "value":{…}} (opType as in {@link ACPushTable}).
 */
public class ClassData {
    private String className;
    private int opType;
    private JsonElement primaryKey;
    private JsonElement value;

    public String getClassName() { return className; }

    public int getOpType() { return opType; }

    public JsonElement getPrimaryKey() { return primaryKey; }

    public JsonElement getValue() { return value; }
}
