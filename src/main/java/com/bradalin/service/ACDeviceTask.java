/*
 * Plain mutable record of one cloud timer task: an id, labels, a status, the schedule given by
 * time zone, cycle and point, the device message to send, and creation and modification stamps. It
 * has only getters and setters, so a caller fills it before ACDeviceTimerMgr.addTask or modifyTask
 * and reads it back from listTasks or from addTask's callback.
 */
package com.bradalin.service;

/**
 * A cloud timer task that sends a message to a device. timeCycle and timePoint are the timer
 * service's rule strings, read in timeZone.
 */
public class ACDeviceTask {
    /**
     * Stays 0 until set; this is the id that openTask, closeTask and deleteTask in
     * ACDeviceTimerMgr take.
     */
    private long taskId;
    private String name;
    private String description;
    private String tag;
    private int status;
    private String timeZone;
    private String timeCycle;
    private String timePoint;
    /**
     * The code and raw content that the task delivers to the device.
     */
    private ACDeviceMsg deviceMsg;
    /**
     * Both stamps are kept as unparsed strings.
     */
    private String createTime;
    private String modifyTime;

    public long getTaskId() { return taskId; }

    public void setTaskId(long taskId) { this.taskId = taskId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public String getTimeZone() { return timeZone; }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }

    public String getTimeCycle() { return timeCycle; }

    public void setTimeCycle(String timeCycle) { this.timeCycle = timeCycle; }

    public String getTimePoint() { return timePoint; }

    public void setTimePoint(String timePoint) { this.timePoint = timePoint; }

    public ACDeviceMsg getDeviceMsg() { return deviceMsg; }

    public void setDeviceMsg(ACDeviceMsg deviceMsg) { this.deviceMsg = deviceMsg; }

    public String getCreateTime() { return createTime; }

    public void setCreateTime(String createTime) { this.createTime = createTime; }

    public String getModifyTime() { return modifyTime; }

    public void setModifyTime(String modifyTime) { this.modifyTime = modifyTime; }
}
