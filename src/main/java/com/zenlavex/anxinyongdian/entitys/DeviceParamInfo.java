/*
 * Holds one record of a device line's readings, limit settings, event codes and flags.
 * JsonManager.getDeviceParamInfo fills it with Gson by field name and unwraps it from the
 * stateInfo list of DeviceParamInfoModel. Every field has a plain getter and setter, except that
 * the activePower getter hides small readings. The class has only the implicit no-argument
 * constructor, which Gson calls, so the initializers for voltageActTime, voltageRecTime and
 * faultsAct still apply when the JSON leaves those keys out. As a Serializable, it writes all
 * fields, because none is transient.
 */
package com.zenlavex.anxinyongdian.entitys;

import java.io.Serializable;

public class DeviceParamInfo implements Serializable {
    /**
     * Kept as text, separate from the numeric deviceId; nothing in this class ties the two
     * together.
     */
    private String physicalDeviceId;
    private long deviceId;
    private long deviceType;
    private long lineId;
    private String lineName;
    /**
     * Readings are stored as raw longs; this class does no unit conversion or range check, so any
     * value a caller or the JSON supplies is kept as is.
     */
    private long voltage;
    private long current;
    private long totalElectricityQuan;
    private long activePower;
    private long reactivePower;
    private long temperature;
    private long powerFactor;
    private long leakageCurrent;
    private long rate;
    private long limitedEleEnergy;
    private long limitedPower;
    private long currentCapacity;
    /**
     * Limit settings sit in the same object as the live readings, so one JSON record carries both;
     * nothing here compares a reading against its limit.
     */
    private long overTempProSetting;
    private long overTempEarlyWarn;
    private long overVoltageUpperLim;
    private long underVoltageLowerLim;
    private long ratedLeakActCurrent;
    private long leakCurrentEarlyWarn;
    /**
     * Event and fault codes are kept as plain numbers and are not decoded in this class.
     */
    private long operationEventCode;
    private long alarmEventCode;
    private long equipmentFaultCode;
    /**
     * Booleans default to false, so a record whose JSON lacks these keys reads as switched off
     * with no flags or lock set.
     */
    private boolean switchState;
    private boolean alarmPushFlag;
    private boolean operationPushFlag;
    private boolean operationLock;
    /**
     * Stored exactly as received, with no unit or time zone conversion here.
     */
    private long recordTime;
    private long elemacTimes;
    private long shortCirTimes;
    /**
     * A long rather than a boolean, so it can carry more than two states; it starts at 0 here,
     * while DeviceRunPara starts its online field at -1.
     */
    private long online;
    /**
     * No initializer, so getFaults returns null until a setter or the JSON supplies a value,
     * unlike faultsAct, which has a default.
     */
    private String faults;
    /**
     * Both action and recovery times start at 20 through their initializers, so a record without
     * these keys reads 20 rather than 0.
     */
    private long voltageActTime=20;//电压动作时间(S)
    private long voltageRecTime=20;

    /**
     * Defaults to eight '1' characters; no code here checks its length or content, so setFaultsAct
     * stores whatever string it is given, null included.
     */
    private String faultsAct="11111111";

    public String getFaultsAct() {
        return faultsAct;
    }

    public void setFaultsAct(String faultsAct) {
        this.faultsAct = faultsAct;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public void setPhysicalDeviceId(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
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

    public long getVoltageActTime() {
        return voltageActTime;
    }

    public void setVoltageActTime(long voltageActTime) {
        this.voltageActTime = voltageActTime;
    }

    public long getVoltageRecTime() {
        return voltageRecTime;
    }

    public void setVoltageRecTime(long voltageRecTime) {
        this.voltageRecTime = voltageRecTime;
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

    public String getLineName() {
        return lineName;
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
        // Any stored value of 10 or less, negatives included, comes back as 0: a stored 10 returns
        // 0, 11 returns 11, and -5 returns 0.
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

    public long getLimitedEleEnergy() {
        return limitedEleEnergy;
    }

    public long getLimitedPower() {
        return limitedPower;
    }

    public long getCurrentCapacity() {
        return currentCapacity;
    }

    public long getOverTempProSetting() {
        return overTempProSetting;
    }

    public long getOverTempEarlyWarn() {
        return overTempEarlyWarn;
    }

    public long getOverVoltageUpperLim() {
        return overVoltageUpperLim;
    }

    public long getUnderVoltageLowerLim() {
        return underVoltageLowerLim;
    }

    public long getRatedLeakActCurrent() {
        return ratedLeakActCurrent;
    }

    public long getLeakCurrentEarlyWarn() {
        return leakCurrentEarlyWarn;
    }

    public long getOperationEventCode() {
        return operationEventCode;
    }

    public long getAlarmEventCode() {
        return alarmEventCode;
    }

    public long getEquipmentFaultCode() {
        return equipmentFaultCode;
    }

    public boolean isSwitchState() {
        return switchState;
    }

    public boolean isAlarmPushFlag() {
        return alarmPushFlag;
    }

    public boolean isOperationPushFlag() {
        return operationPushFlag;
    }

    public boolean isOperationLock() {
        return operationLock;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(long deviceType) {
        this.deviceType = deviceType;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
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

    /**
     * Stores the value unchanged; the cut-off at 10 is applied only when the value is read back
     * through getActivePower.
     */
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

    public void setLimitedEleEnergy(long limitedEleEnergy) {
        this.limitedEleEnergy = limitedEleEnergy;
    }

    public void setLimitedPower(long limitedPower) {
        this.limitedPower = limitedPower;
    }

    public void setCurrentCapacity(long currentCapacity) {
        this.currentCapacity = currentCapacity;
    }

    public void setOverTempProSetting(long overTempProSetting) {
        this.overTempProSetting = overTempProSetting;
    }

    public void setOverTempEarlyWarn(long overTempEarlyWarn) {
        this.overTempEarlyWarn = overTempEarlyWarn;
    }

    public void setOverVoltageUpperLim(long overVoltageUpperLim) {
        this.overVoltageUpperLim = overVoltageUpperLim;
    }

    public void setUnderVoltageLowerLim(long underVoltageLowerLim) {
        this.underVoltageLowerLim = underVoltageLowerLim;
    }

    public void setRatedLeakActCurrent(long ratedLeakActCurrent) {
        this.ratedLeakActCurrent = ratedLeakActCurrent;
    }

    public void setLeakCurrentEarlyWarn(long leakCurrentEarlyWarn) {
        this.leakCurrentEarlyWarn = leakCurrentEarlyWarn;
    }

    public void setOperationEventCode(long operationEventCode) {
        this.operationEventCode = operationEventCode;
    }

    public void setAlarmEventCode(long alarmEventCode) {
        this.alarmEventCode = alarmEventCode;
    }

    public void setEquipmentFaultCode(long equipmentFaultCode) {
        this.equipmentFaultCode = equipmentFaultCode;
    }

    public void setSwitchState(boolean switchState) {
        this.switchState = switchState;
    }

    public void setAlarmPushFlag(boolean alarmPushFlag) {
        this.alarmPushFlag = alarmPushFlag;
    }

    public void setOperationPushFlag(boolean operationPushFlag) {
        this.operationPushFlag = operationPushFlag;
    }

    public void setOperationLock(boolean operationLock) {
        this.operationLock = operationLock;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public String toString() {
        // Prints the stored activePower, not the getter result, so a stored 8 appears as
        // activePower=8 while getActivePower returns 0; faultsAct is printed after recordTime
        // rather than in declaration order.
        return "DeviceParamInfo{" +
                "physicalDeviceId='" + physicalDeviceId + '\'' +
                ", deviceId=" + deviceId +
                ", deviceType=" + deviceType +
                ", lineId=" + lineId +
                ", lineName='" + lineName + '\'' +
                ", voltage=" + voltage +
                ", current=" + current +
                ", totalElectricityQuan=" + totalElectricityQuan +
                ", activePower=" + activePower +
                ", reactivePower=" + reactivePower +
                ", temperature=" + temperature +
                ", powerFactor=" + powerFactor +
                ", leakageCurrent=" + leakageCurrent +
                ", rate=" + rate +
                ", limitedEleEnergy=" + limitedEleEnergy +
                ", limitedPower=" + limitedPower +
                ", currentCapacity=" + currentCapacity +
                ", overTempProSetting=" + overTempProSetting +
                ", overTempEarlyWarn=" + overTempEarlyWarn +
                ", overVoltageUpperLim=" + overVoltageUpperLim +
                ", underVoltageLowerLim=" + underVoltageLowerLim +
                ", ratedLeakActCurrent=" + ratedLeakActCurrent +
                ", leakCurrentEarlyWarn=" + leakCurrentEarlyWarn +
                ", operationEventCode=" + operationEventCode +
                ", alarmEventCode=" + alarmEventCode +
                ", equipmentFaultCode=" + equipmentFaultCode +
                ", switchState=" + switchState +
                ", alarmPushFlag=" + alarmPushFlag +
                ", operationPushFlag=" + operationPushFlag +
                ", operationLock=" + operationLock +
                ", recordTime=" + recordTime +
                ", faultsAct=" + faultsAct +
                ", elemacTimes=" + elemacTimes +
                ", shortCirTimes=" + shortCirTimes +
                ", online=" + online +
                ", faults=" + faults +
                ", voltageActTime=" + voltageActTime +
                ", voltageRecTime=" + voltageRecTime +
                '}';
    }
}
