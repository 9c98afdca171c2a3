/*
 * Declares asynchronous ranking calls keyed by a ranking name and a period timestamp: set and inc
 * record a value, get reads one entry, ranks and scan list entries in a given order, and
 * totalCount and rangeCount count users.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * Rankings of users by a named value per period (interval).
 */
public interface ACRankingMgr {
    void set(String name, long timestamp, double value, VoidCallback callback);

    void inc(String name, long timestamp, double value, VoidCallback callback);

    void get(String name, String interval, long timestamp, String order, PayloadCallback<ACRankingValue> callback);

    void ranks(String name, String interval, long timestamp, long count, String order,
               PayloadCallback<List<ACRankingValue>> callback);

    void totalCount(String name, String interval, long timestamp, PayloadCallback<ACRankingCount> callback);

    /**
     * start and end bound the values to count, giving the within-range count of ACRankingCount.
     */
    void rangeCount(String name, String interval, long timestamp, double start, double end,
                    PayloadCallback<ACRankingCount> callback);

    void scan(String name, String interval, long timestamp, long start, long end, String order,
              PayloadCallback<List<ACRankingValue>> callback);
}
