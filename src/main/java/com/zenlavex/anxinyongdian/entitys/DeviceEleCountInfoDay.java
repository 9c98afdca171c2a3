package com.zenlavex.anxinyongdian.entitys;

import com.zenlavex.anxinyongdian.mvp.bean.DeviceEleCountInfoFace;

import java.util.List;

/**
 * Electricity counts (0.1 kW·h each) of one breaker over the hours 0 to 23 of one day (JsonManager.getDeviceEleCountInfoDay).
 */
public class DeviceEleCountInfoDay implements DeviceEleCountInfoFace {
    private long time;
    private List<Long> hours;

    public DeviceEleCountInfoDay(long time, List<Long> hours) {
        this.time = time;
        this.hours = hours;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public List<Long> getValues() {
        return hours;
    }
}
