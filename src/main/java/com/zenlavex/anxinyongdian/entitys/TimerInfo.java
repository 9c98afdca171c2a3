package com.zenlavex.anxinyongdian.entitys;

/**
 * One timer of a breaker as the box reports it (JsonManager.getTimerInfo). taskType 1 switches on,
 * 0 off; cycleType 0 once (at time, ms), 1 every day, 2 weekly (week: bit 0 Monday .. bit 6
 * Sunday), 3 monthly (day of month); isControl 1 on, 0 off.
 */
public class TimerInfo {
    private long rowId;
    private long taskType;
    private long cycleType;
    private long isControl;
    private long time;
    private long hour;
    private long minute;
    private long week;
    private long day;

    public long getRowId() {
        return rowId;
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

    public long getTime() {
        return time;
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
}
