package com.zenlavex.anxinyongdian.entitys;

import com.zenlavex.anxinyongdian.mvp.bean.DeviceEleCountInfoFace;

import java.util.List;

/**
 * Electricity counts (0.1 kW·h each) of one breaker over the days of one month (JsonManager.getDeviceEleCountInfoMonth).
 */
public class DeviceEleCountInfoMonth implements DeviceEleCountInfoFace {
    private long time;
    private List<Long> days;

    public DeviceEleCountInfoMonth(long time, List<Long> days) {
        this.time = time;
        this.days = days;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public List<Long> getValues() {
        return days;
    }
}
