/*
 * Declares asynchronous area lookups of three kinds, PM2.5, air quality index and weather, each as
 * the latest value or as a list over the last given number of days or hours. Every call takes an
 * area string and answers through a PayloadCallback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;

import java.util.List;

/**
 * PM2.5, air quality and weather of an area: latest, and the last days or hours.
 */
public interface ACWeatherMgr {
    void getLatestPM25(String area, PayloadCallback<ACPM25> callback);

    void getLastDaysPM25(String area, int day, PayloadCallback<List<ACPM25>> callback);

    void getLastHoursPM25(String area, int hour, PayloadCallback<List<ACPM25>> callback);

    void getLatestAqi(String area, PayloadCallback<ACAQI> callback);

    void getLastDaysAqi(String area, int day, PayloadCallback<List<ACAQI>> callback);

    void getLastHoursAqi(String area, int hour, PayloadCallback<List<ACAQI>> callback);

    void getLatestWeather(String area, PayloadCallback<ACWeather> callback);

    void getLastDaysWeather(String area, int day, PayloadCallback<List<ACWeather>> callback);

    void getLastHoursWeather(String area, int hour, PayloadCallback<List<ACWeather>> callback);
}
