/*
 * Holds one timer entry and converts its two pair strings to and from parallel lists of longs.
 * deviceNo pairs a device type with a line, and date pairs a month with a day, each pair written
 * as "a,b;". The list setters build these strings, and getDeviceNo(int) and getDate(int) split
 * them back, returning the first or second member of every pair. Those getters return an empty
 * list unless deviceNum or dayNum is above zero, and no setter here updates the counts, so callers
 * set them separately. Instances order by rowId.
 */
package com.zenlavex.anxinyongdian.mvp.bean;

import com.zenlavex.anxinyongdian.mvp.utils.TimerTaskUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定时信息
 */
public class YYTime implements Serializable, Comparable<YYTime> {
    private String name;//定时名称
    private long deviceId;//定时设备ID
    private long rowId;//定时序列号
    /**
     * Hour, minute and task type start at -1 until a setter assigns them, while the counts start
     * at 0 and the strings start empty.
     */
    private long hour = -1;//定时：时
    private long minute = -1;//定时：分
    private long taskType = -1;//执行类型
    private long deviceNum = 0;//执行设备数量
    private String deviceNo = "";//执行设备，格式：主设备类型,回路;主设备类型,回路;
    private long dayNum = 0;//循环日期数量个数
    private String date = "";//循环日期：格式：月,日;月,日


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getHour() {
        return hour;
    }

    public void setHour(long hour) {
        this.hour = hour;
    }

    public long getMinute() {
        return minute;
    }

    public void setMinute(long minute) {
        this.minute = minute;
    }

    public long getTaskType() {
        return taskType;
    }

    public void setTaskType(long taskType) {
        this.taskType = taskType;
    }

    public long getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(long deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    /**
     * @param which 0表示设备类型，1表示回路
     */
    public List<Long> getDeviceNo(int which) {
        List<Long> beans = new ArrayList<Long>();
        // Example: deviceNo "1,2;3,4;" with deviceNum 2 splits into "1,2" and "3,4" (split drops
        // the trailing empty piece), giving [1, 3] for which 0 and [2, 4] for any other which.
        if (deviceNum > 0 && !deviceNo.equals("")) {
            String[] entries = deviceNo.split(";");
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    String[] pair = entries[i].split(",");
                    // An entry without exactly one comma, such as "5" or "1,2,3", is skipped, so
                    // the result can be shorter than the count.
                    if (pair != null && pair.length == 2) {
                        if (which == 0) {
                            beans.add(TimerTaskUtils.strToLong(pair[0]));
                        } else {
                            beans.add(TimerTaskUtils.strToLong(pair[1]));
                        }
                    }
                }
            }
        }
        return beans;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setDeviceNo(List<Long> deviceType, List<Long> line) {
        String deviceNo = "";
        // If either list is null or empty, the current deviceNo is kept rather than cleared.
        if (deviceType != null && line != null && deviceType.size() > 0 && line.size() > 0) {
            // Only the shorter list's length is used: types [1, 2, 3] with lines [7, 8] give
            // "1,7;2,8;".
            int size = deviceType.size() >= line.size() ? line.size() : deviceType.size();
            for (int i = 0; i < size; i++) {
                deviceNo = deviceNo + deviceType.get(i) + "," + line.get(i) + ";";
            }
            this.deviceNo = deviceNo;
        }
    }

    public long getDayNum() {
        return dayNum;
    }

    public void setDayNum(long dayNum) {
        this.dayNum = dayNum;
    }

    public String getDate() {
        return date;
    }

    /**
     * @param which 0表示月份，1表示日期
     */
    public List<Long> getDate(int which) {
        List<Long> beans = new ArrayList<Long>();
        // Parses like getDeviceNo(int): date "3,15;4,1;" with dayNum 2 gives months [3, 4] for
        // which 0 and days [15, 1] otherwise.
        if (dayNum > 0 && !date.equals("")) {
            String[] entries = date.split(";");
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    String[] pair = entries[i].split(",");
                    if (pair != null && pair.length == 2) {
                        if (which == 0) {
                            beans.add(TimerTaskUtils.strToLong(pair[0]));
                        } else {
                            beans.add(TimerTaskUtils.strToLong(pair[1]));
                        }
                    }
                }
            }
        }
        return beans;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDate(List<Long> month, List<Long> day) {
        String date = "";
        // Null or empty lists leave date as it was; otherwise the pairs are cut to the shorter
        // list, as in setDeviceNo.
        if (month != null && day != null && month.size() > 0 && day.size() > 0) {
            int size = month.size() >= day.size() ? day.size() : month.size();
            for (int i = 0; i < size; i++) {
                date = date + month.get(i) + "," + day.get(i) + ";";
            }
            this.date = date;
        }
    }

    @Override
    public String toString() {
        return "deviceId=" + deviceId + "/name=" + name + "/rowId=" + rowId + "/hour:minute="
                + (hour) + ":" + minute + "/taskType=" + taskType + "/deviceNum=" + deviceNum
                + "/deviceNo=" + deviceNo + "/dayNum=" + dayNum + "/date=" + date;
    }

    @Override
    public int compareTo(YYTime yyTime) {
        // Sorts ascending by rowId: rowId 3 against rowId 5 returns -2, so the first one comes
        // first.
        return (int)rowId - (int)yyTime.getRowId();
    }
}
