/*
 * Immutable weather reading for one period: temperature with its minimum and maximum as doubles,
 * humidity with its minimum and maximum as ints, and the period's timestamp as a string.
 * ACWeatherMgr returns one of these for the latest reading and lists of them for past days or
 * hours.
 */
package com.bradalin.service;

/**
 * Temperature and humidity of an area over the period at timestamp.
 */
public class ACWeather {
    /**
     * Kept as an unparsed string, like the timestamp of ACPM25.
     */
    private final String timestamp;
    private final double temperature;
    private final double minTemperature;
    private final double maxTemperature;
    private final int humidity;
    private final int minHumidity;
    private final int maxHumidity;

    public ACWeather(String timestamp, double temperature, double minTemperature, double maxTemperature,
                     int humidity, int minHumidity, int maxHumidity) {
        this.timestamp = timestamp;
        this.temperature = temperature;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.humidity = humidity;
        this.minHumidity = minHumidity;
        this.maxHumidity = maxHumidity;
    }

    public String getTimestamp() { return timestamp; }

    public double getTemperature() { return temperature; }

    public double getMinTemperature() { return minTemperature; }

    public double getMaxTemperature() { return maxTemperature; }

    public int getHumidity() { return humidity; }

    public int getMinHumidity() { return minHumidity; }

    public int getMaxHumidity() { return maxHumidity; }
}
