package com.zenlavex.anxinyongdian.entitys;

import com.zenlavex.anxinyongdian.mvp.bean.DeviceEleCountInfoFace;

import java.util.List;

/**
 * Electricity counts (0.1 kW·h each) of one breaker over the months of one year (JsonManager.getDeviceEleCountInfoYear).
 */
public class DeviceEleCountInfoYear implements DeviceEleCountInfoFace {
    private long time;
    private List<Long> months;

    public DeviceEleCountInfoYear(long time, List<Long> months) {
        this.time = time;
        this.months = months;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public List<Long> getValues() {
        return months;
    }
}
