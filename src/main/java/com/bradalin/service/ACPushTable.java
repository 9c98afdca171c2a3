/*
 * Describes a change to one record of a named data class: the class name, the record's primary key
 * as an object, and the kind of change as a bit set. Equality and hashing use the class name and
 * key only, so two entries for the same record match whatever their change kinds. getOpDescription
 * turns a bit set into readable labels.
 */
package com.bradalin.service;

import java.util.ArrayList;
import java.util.Objects;

public class ACPushTable {
    /**
     * 新增数据
     */
    public static final int OPTYPE_CREATE = 1;
    /**
     * 替换数据
     */
    public static final int OPTYPE_REPLACE = 1 << 1;
    /**
     * 更新数据
     */
    public static final int OPTYPE_UPDATE = 1 << 2;
    /**
     * 删除数据
     */
    public static final int OPTYPE_DELETE = 1 << 3;

    protected String className;
    protected ACObject primaryKey;
    protected int opType;

    public ACPushTable() {
    }

    public ACPushTable(String className, ACObject primaryKey) {
        this.className = className;
        this.primaryKey = primaryKey;
    }

    public ACPushTable(String className, ACObject primaryKey, int opType) {
        this.className = className;
        this.primaryKey = primaryKey;
        this.opType = opType;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public ACObject getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ACObject primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public int getOpType() {
        return opType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ACPushTable pushTable = (ACPushTable) o;
        // Equality uses only className and primaryKey; opType is ignored. Null fields never
        // compare equal, even to themselves via another instance. hashCode uses the same two
        // fields.
        if (pushTable.className != null && this.className != null && pushTable.className.equals(this.className)) {
            return pushTable.primaryKey != null && this.primaryKey != null && pushTable.primaryKey.equals(this.primaryKey);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so hashing works even for entries with null fields.
        return Objects.hash(className, primaryKey);
    }

    @Override
    public String toString() {
        return "ACPushTable{" +
                "className='" + className + '\'' +
                ", primaryKey=" + primaryKey +
                ", opType=" + opType +
                '}';
    }

    public static String getOpDescription(int opType) {
        // Labels are collected in the fixed order create, replace, update, delete and joined with
        // ", ", and bits above 8 are ignored. Example: 5 gives "新增, 更新" and 0 gives an empty
        // string.
        ArrayList<String> opList = new ArrayList<>();
        if ((opType & OPTYPE_CREATE) != 0) opList.add("新增");
        if ((opType & OPTYPE_REPLACE) != 0) opList.add("替换");
        if ((opType & OPTYPE_UPDATE) != 0) opList.add("更新");
        if ((opType & OPTYPE_DELETE) != 0) opList.add("删除");
        StringBuilder builder = new StringBuilder();
        for (String op : opList) {
            if (builder.length() > 0) builder.append(", ");
            builder.append(op);
        }
        return builder.toString();
    }
}
