package com.bradalin.service;

/**
 * PM2.5 reading of an area: average, minimum and maximum over the period at timestamp.
 */
public class ACPM25 {
    private final String timestamp;
    private final int avg;
    private final int min;
    private final int max;

    public ACPM25(String timestamp, int avg, int min, int max) {
        this.timestamp = timestamp;
        this.avg = avg;
        this.min = min;
        this.max = max;
    }

    public String getTimestamp() { return timestamp; }

    public int getAvg() { return avg; }

    public int getMin() { return min; }

    public int getMax() { return max; }
}
