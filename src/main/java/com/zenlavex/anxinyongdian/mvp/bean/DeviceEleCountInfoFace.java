package com.zenlavex.anxinyongdian.mvp.bean;

import java.util.List;

/**
 * Electricity counts of a breaker over a day (per hour), a month (per day) or a year (per month):
 * the period's time in ms and one count per slot, in 0.1 kW·h.
 */
public interface DeviceEleCountInfoFace {
    long getTime();

    List<Long> getValues();
}
