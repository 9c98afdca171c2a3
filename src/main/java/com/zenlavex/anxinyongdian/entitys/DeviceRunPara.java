/*
 * Holds one set of runtime readings for a device line. JsonManager.getDeviceRunInfo creates
 * instances with Gson by field name, inside the values list of DeviceRunParaModel. The implicit
 * no-argument constructor runs the initializers, so online stays -1 and faults stays empty when
 * the JSON omits them.
 */
package com.zenlavex.anxinyongdian.entitys;

/**
 * 设备运行时参数
 */
public class DeviceRunPara {
    private long deviceType; //设备类型
    private long lineId; // 线路 id
    private long voltage; // 电压（十进制[0.1v]
    private long current; // 电流（十进制[0.1A]）
    private long totalElectricityQuan; // 总用电量（十进制[0.01度]）
    private long activePower; // 有功功率(十进制[瓦])
    private long reactivePower; // 无功功率(十进制[var])
    private long temperature; // 温度(十进制[0.1℃])
    private long powerFactor; // 功率因数(十进制%)
    private long leakageCurrent; // 漏电流(十进制0.1ma)
    private long rate;//频率
    private long elemacTimes;//机电保护地电弧
    private long shortCirTimes; // 短路或欠压保护
    /**
     * -1 is kept whenever no value is supplied, which sets an unreported state apart from an
     * explicit 0.
     */
    private long online=-1;//在线离线
    /**
     * Starts as an empty string, so getFaults returns "" rather than null until something sets it.
     */
    private String faults="";

    public long getDeviceType() {
        return deviceType;
    }

    public long getLineId() {
        return lineId;
    }

    public long getVoltage() {
        return voltage;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotalElectricityQuan() {
        return totalElectricityQuan;
    }

    public long getActivePower() {
        // Same cut-off as DeviceParamInfo: stored values of 10 or less read as 0, so 10 gives 0
        // and 25 gives 25.
        return  activePower>10?activePower:0;
    }

    public long getReactivePower() {
        return reactivePower;
    }

    public long getTemperature() {
        return temperature;
    }

    public long getPowerFactor() {
        return powerFactor;
    }

    public long getLeakageCurrent() {
        return leakageCurrent;
    }

    public long getRate() {
        return rate;
    }

    public void setDeviceType(long deviceType) {
        this.deviceType = deviceType;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public void setVoltage(long voltage) {
        this.voltage = voltage;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public void setTotalElectricityQuan(long totalElectricityQuan) {
        this.totalElectricityQuan = totalElectricityQuan;
    }

    public void setActivePower(long activePower) {
        this.activePower = activePower;
    }

    public void setReactivePower(long reactivePower) {
        this.reactivePower = reactivePower;
    }

    public void setTemperature(long temperature) {
        this.temperature = temperature;
    }

    public void setPowerFactor(long powerFactor) {
        this.powerFactor = powerFactor;
    }

    public void setLeakageCurrent(long leakageCurrent) {
        this.leakageCurrent = leakageCurrent;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public long getElemacTimes() {
        return elemacTimes;
    }

    public void setElemacTimes(long elemacTimes) {
        this.elemacTimes = elemacTimes;
    }

    public long getShortCirTimes() {
        return shortCirTimes;
    }

    public void setShortCirTimes(long shortCirTimes) {
        this.shortCirTimes = shortCirTimes;
    }

    public long getOnline() {
        return online;
    }

    public void setOnline(long online) {
        this.online = online;
    }

    public String getFaults() {
        return faults;
    }

    public void setFaults(String faults) {
        this.faults = faults;
    }

    /**
     * Pairs are joined with no separator, so voltage 2200 and current 15 produce
     * "voltage=2200current=15…". deviceType and lineId are left out, and activePower is printed as
     * stored rather than as the getter returns it.
     */
    @Override
    public String toString() {
        return "voltage="+voltage+
                "current="+ current+
                "totalElectricityQuan="+ totalElectricityQuan+
                "activePower="+activePower+
                "reactivePower="+reactivePower+
                "temperature="+temperature+
                "powerFactor="+powerFactor+
                "leakageCurrent="+leakageCurrent+
                "rate="+rate+
                "elemacTimes="+elemacTimes+
                "shortCirTimes="+shortCirTimes+
                "online="+online+
                "faults="+faults;
    }
}
