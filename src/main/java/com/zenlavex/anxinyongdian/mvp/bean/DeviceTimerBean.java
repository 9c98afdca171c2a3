/*
 * Carries one timer of a breaker as plain fields that the constructor fills once and the getters
 * read. isControl is the only field that can change afterwards, through setIsControl. The class is
 * Serializable, so a whole instance can be written out with Java serialization, and toString
 * prints most fields on one line.
 */
package com.zenlavex.anxinyongdian.mvp.bean;

import java.io.Serializable;

/**
 * A timer of one breaker together with the breaker it belongs to (see entitys.TimerInfo for the
 * meaning of the timer fields).
 */
public class DeviceTimerBean implements Serializable {
    /**
     * The box is identified by this string as well as by the numeric deviceId, and the constructor
     * takes both.
     */
    private String physicalDeviceId;
    private long deviceId;
    private long deviceType;
    private long lineId;
    private long time;
    private long taskType;
    private long cycleType;
    private long isControl;
    private long rowId;
    private long hour;
    private long minute;
    private long week;
    private long day;

    /**
     * Takes thirteen values in the order of the fields. Many long arguments sit side by side, so
     * swapping two of them, such as hour and minute, still compiles and can only be caught by
     * reading the call.
     */
    public DeviceTimerBean(String physicalDeviceId, long deviceId, long deviceType, long lineId, long time, long taskType, long cycleType,
                           long isControl, long rowId, long hour, long minute, long week, long day) {
        this.physicalDeviceId = physicalDeviceId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.lineId = lineId;
        this.time = time;
        this.taskType = taskType;
        this.cycleType = cycleType;
        this.isControl = isControl;
        this.rowId = rowId;
        this.hour = hour;
        this.minute = minute;
        this.week = week;
        this.day = day;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getDeviceType() {
        return deviceType;
    }

    public long getLineId() {
        return lineId;
    }

    public long getTime() {
        return time;
    }

    public long getTaskType() {
        return taskType;
    }

    public long getCycleType() {
        return cycleType;
    }

    public long getIsControl() {
        return isControl;
    }

    /**
     * This is the only setter, so the control flag can be changed in place while every other field
     * stays as built.
     */
    public void setIsControl(long isControl) {
        this.isControl = isControl;
    }

    public long getRowId() {
        return rowId;
    }

    public long getHour() {
        return hour;
    }

    public long getMinute() {
        return minute;
    }

    public long getWeek() {
        return week;
    }

    public long getDay() {
        return day;
    }

    @Override
    public String toString() {
        // deviceId is left out of the text. Hour and minute are printed bare as "hour:minute", so
        // 7 and 5 show as "7:5" with no zero padding.
        return "DeviceTimerBean{physicalDeviceId=" + physicalDeviceId + ", deviceType=" + deviceType + ", lineId=" + lineId
                + ", rowId=" + rowId + ", taskType=" + taskType + ", cycleType=" + cycleType + ", isControl=" + isControl
                + ", time=" + time + ", " + hour + ":" + minute + ", week=" + week + ", day=" + day + "}";
    }
}
