/*
 * Holds one box's live totals in final fields set once by the constructor, so a value handed to
 * callbacks can't change afterwards. MainModel builds one for each answered query, and for guests
 * from sample data.
 */
package com.zenlavex.anxinyongdian.mvp.bean;

/**
 * Live totals of one box: its network kind and signal, electricity (0.1 kW·h) and power (W).
 */
public class TotalEleInfo {
    private final long deviceId;
    private final int netType;
    private final int signal;
    /**
     * The unit is 0.1 kW·h, so a value of 1234 means 123.4 kW·h.
     */
    private final long totalElectricityQuan;
    /**
     * The unit is W, unlike the electricity field beside it.
     */
    private final long activePower;

    public TotalEleInfo(long deviceId, int netType, int signal, long totalElectricityQuan, long activePower) {
        this.deviceId = deviceId;
        this.netType = netType;
        this.signal = signal;
        this.totalElectricityQuan = totalElectricityQuan;
        this.activePower = activePower;
    }

    public long getDeviceId() {
        return deviceId;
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
}
