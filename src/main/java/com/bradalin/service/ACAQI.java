package com.bradalin.service;

/**
 * Air quality index of an area over the period at timestamp.
 */
public class ACAQI {
    private final int aqi;
    private final int min;
    private final int max;
    private final String timestamp;

    public ACAQI(int aqi, int min, int max, String timestamp) {
        this.aqi = aqi;
        this.min = min;
        this.max = max;
        this.timestamp = timestamp;
    }

    public int getAqi() { return aqi; }

    public int getMin() { return min; }

    public int getMax() { return max; }

    public String getTimestamp() { return timestamp; }
}
