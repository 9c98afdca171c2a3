package com.bradalin.service;

/**
 * How many users a ranking period holds (in all or within a value range).
 */
public class ACRankingCount {
    private final long timestamp;
    private final int count;

    public ACRankingCount(long timestamp, int count) {
        this.timestamp = timestamp;
        this.count = count;
    }

    public long getTimestamp() { return timestamp; }

    public int getCount() { return count; }
}
