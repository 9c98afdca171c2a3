package com.zenlavex.anxinyongdian.entitys;

/**
 * State of a whole box (JsonManager.getDeviceInfo, the first stateInfo element): its network kind
 * (0 mobile, 1 Wi-Fi, -1 none, as DeviceUtile.judgeResources takes it), signal 0 to 100, and the
 * totals of its breakers.
 */
public class DeviceInfoState {
    private String physicalDeviceId;
    private int netType;
    private int signal;
    private long totalElectricityQuan; // 总用电量（0.1度）
    private long activePower; // 有功功率(瓦)
    private long lineNum; // 线路数

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public int getNetType() {
        return netType;
    }

    public int getSignal() {
        return signal;
    }

    public long getTotalElectricityQuan() {
        return totalElectricityQuan;
    }

    public long getActivePower() {
        return activePower;
    }

    public long getLineNum() {
        return lineNum;
    }
}
