/*
 * Fetches PM2.5, AQI and weather readings for an area, either the newest reading or a history over
 * the last given number of days or hours. Every method follows the same path. It checks login and
 * builds an ACMsg whose name selects the operation and whose keys carry the area and the count. It
 * then passes the message to the inherited sendReq, together with the caller's callback and a
 * listener. The listener's finish turns the response fields into ACPM25, ACAQI or ACWeather
 * objects and hands them to callback.success. History replies carry their readings in a "history"
 * list, which is converted entry by entry in the order received.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACAQI;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPM25;
import com.bradalin.service.ACWeather;
import com.bradalin.service.ACWeatherMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * There are nine public methods: a latest, a last-days and a last-hours method for each of PM2.5,
 * AQI and weather. For each kind, the two history methods differ only in request name and in
 * sending "days" or "hours", and their per-entry parsing copies that of the latest method. A
 * change to field names or parsing therefore has to be repeated in all three methods of that kind.
 */
public class ACWeatherManager extends ACBaseManager implements ACWeatherMgr {

    public ACWeatherManager() {
        super("zc-pm25", 1, false);
    }

    @Override
    public void getLatestPM25(String area, final PayloadCallback<ACPM25> callback) {
        // The login check runs before anything is built. Without login the callback gets NO_LOGIN
        // at once, on the calling thread, and no request is sent. All nine methods start this way.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // Each call builds a fresh message, and setName picks the operation the keys below belong
        // to.
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLatestPM25Data");
        req.put("area", area);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The response key "value" becomes the average. ACPM25 takes timestamp, avg, min
                // and max in that order, so value 35, min 20 and max 50 give ACPM25(timestamp, 35,
                // 20, 50).
                String timestamp = resp.getString("timestamp");
                int avg = resp.getInt("value");
                int min = resp.getInt("min");
                int max = resp.getInt("max");
                callback.success(new ACPM25(timestamp, avg, min, max));
            }
        });
    }

    @Override
    public void getLastDaysPM25(String area, int day, final PayloadCallback<List<ACPM25>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastDaysPM25Data");
        req.put("area", area);
        req.put("days", day);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Each history entry yields one ACPM25 in response order, so three entries give a
                // three-element list. success is called once with the whole list, which is empty
                // for an empty history.
                List<ACObject> objectList = resp.getList("history");
                List<ACPM25> pm25s = new ArrayList<ACPM25>();
                for (ACObject object : objectList) {
                    String timestamp = object.getString("timestamp");
                    int avg = object.getInt("value");
                    int min = object.getInt("min");
                    int max = object.getInt("max");
                    pm25s.add(new ACPM25(timestamp, avg, min, max));
                }
                callback.success(pm25s);
            }
        });
    }

    @Override
    public void getLastHoursPM25(String area, int hour, final PayloadCallback<List<ACPM25>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastHoursPM25Data");
        req.put("area", area);
        req.put("hours", hour);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objectList = resp.getList("history");
                List<ACPM25> pm25s = new ArrayList<ACPM25>();
                for (ACObject object : objectList) {
                    String timestamp = object.getString("timestamp");
                    int avg = object.getInt("value");
                    int min = object.getInt("min");
                    int max = object.getInt("max");
                    pm25s.add(new ACPM25(timestamp, avg, min, max));
                }
                callback.success(pm25s);
            }
        });
    }

    @Override
    public void getLatestAqi(String area, final PayloadCallback<ACAQI> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLatestAqi");
        req.put("area", area);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                int aqi = resp.getInt("aqi");
                int minAQI = resp.getInt("min");
                int maxAQI = resp.getInt("max");
                String timestamp = resp.getString("timestamp");
                // For aqi 80, min 60 and max 95 this builds ACAQI(80, 60, 95, timestamp).
                callback.success(new ACAQI(aqi, minAQI, maxAQI, timestamp));
            }
        });
    }

    @Override
    public void getLastDaysAqi(String area, int day, final PayloadCallback<List<ACAQI>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastDaysAqi");
        req.put("area", area);
        req.put("days", day);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objectList = resp.getList("history");
                List<ACAQI> aqiList = new ArrayList<ACAQI>();
                for (ACObject object : objectList) {
                    int aqi = object.getInt("aqi");
                    int minAQI = object.getInt("min");
                    int maxAQI = object.getInt("max");
                    String timestamp = object.getString("timestamp");
                    aqiList.add(new ACAQI(aqi, minAQI, maxAQI, timestamp));
                }
                callback.success(aqiList);
            }
        });
    }

    @Override
    public void getLastHoursAqi(String area, int hour, final PayloadCallback<List<ACAQI>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastHoursAqi");
        req.put("area", area);
        req.put("hours", hour);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objectList = resp.getList("history");
                List<ACAQI> aqiList = new ArrayList<ACAQI>();
                for (ACObject object : objectList) {
                    int aqi = object.getInt("aqi");
                    int minAQI = object.getInt("min");
                    int maxAQI = object.getInt("max");
                    String timestamp = object.getString("timestamp");
                    aqiList.add(new ACAQI(aqi, minAQI, maxAQI, timestamp));
                }
                callback.success(aqiList);
            }
        });
    }

    @Override
    public void getLatestWeather(String area, final PayloadCallback<ACWeather> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLatestWeatherData");
        req.put("area", area);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                String timestamp = resp.getString("timestamp");
                double temperature = resp.getDouble("temperature");
                double minTemperature = resp.getDouble("minTemperature");
                double maxTemperature = resp.getDouble("maxTemperature");
                int humidity = resp.getInt("humidity");
                int minHumidity = resp.getInt("minHumidity");
                int maxHumidity = resp.getInt("maxHumidity");
                // ACWeather takes seven values: the timestamp, then temperature with its min and
                // max, then humidity with its min and max. For example, 21.5, 18.0, 24.0, 60, 55,
                // 70 are passed in exactly that order after the timestamp.
                callback.success(new ACWeather(timestamp, temperature, minTemperature, maxTemperature, humidity, minHumidity, maxHumidity));
            }
        });
    }

    @Override
    public void getLastDaysWeather(String area, int day, final PayloadCallback<List<ACWeather>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastDaysWeatherData");
        req.put("area", area);
        req.put("days", day);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objectList = resp.getList("history");
                List<ACWeather> weatherList = new ArrayList<ACWeather>();
                for (ACObject object : objectList) {
                    String timestamp = object.getString("timestamp");
                    double temperature = object.getDouble("temperature");
                    double minTemperature = object.getDouble("minTemperature");
                    double maxTemperature = object.getDouble("maxTemperature");
                    int humidity = object.getInt("humidity");
                    int minHumidity = object.getInt("minHumidity");
                    int maxHumidity = object.getInt("maxHumidity");
                    weatherList.add(new ACWeather(timestamp, temperature, minTemperature, maxTemperature, humidity, minHumidity, maxHumidity));
                }
                callback.success(weatherList);
            }
        });
    }

    @Override
    public void getLastHoursWeather(String area, int hour, final PayloadCallback<List<ACWeather>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastHoursWeatherData");
        req.put("area", area);
        req.put("hours", hour);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                List<ACObject> objectList = resp.getList("history");
                List<ACWeather> weatherList = new ArrayList<ACWeather>();
                for (ACObject object : objectList) {
                    String timestamp = object.getString("timestamp");
                    double temperature = object.getDouble("temperature");
                    double minTemperature = object.getDouble("minTemperature");
                    double maxTemperature = object.getDouble("maxTemperature");
                    int humidity = object.getInt("humidity");
                    int minHumidity = object.getInt("minHumidity");
                    int maxHumidity = object.getInt("maxHumidity");
                    weatherList.add(new ACWeather(timestamp, temperature, minTemperature, maxTemperature, humidity, minHumidity, maxHumidity));
                }
                callback.success(weatherList);
            }
        });
    }
}
