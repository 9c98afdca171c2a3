/*
 * Holds a line name, a line number and a checked flag; it is Serializable, and each constructor
 * sets a different subset of these fields.
 */
package com.zenlavex.anxinyongdian.entitys;

import java.io.Serializable;

public class LouBao implements Serializable {
    private String name;
    private int lineId;
    private boolean isChecked=false;
    /**
     * A class constant shared by all instances, not stored per object or written on serialization.
     */
    public static final int TYPE=0;
       public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Leaves name null; the name-only constructor leaves lineId at 0.
     */
    public LouBao(int lineId) {
        this.lineId = lineId;
    }

    public LouBao(String name) {
        this.name = name;
    }

    public LouBao(String name, int lineId) {
        this.name = name;
        this.lineId = lineId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }
}
