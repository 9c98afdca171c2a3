/*
 * Serves guest mode without a cloud connection. It offers one sample box and four sample breakers.
 * Breaker states are read from a JSON list in the preferences, or built as defaults when nothing
 * is stored. Saving writes the whole list back, so later reads see the change. Live readings are
 * derived from those stored states, so a breaker switched off in guest mode reads zero current and
 * power. Electricity reports are fixed curves sized to the current day, month or year.
 */
package com.zenlavex.anxinyongdian.mvp.utils;

import android.content.Context;

import com.bradalin.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.anxinyongdian.entitys.DeviceEleCountInfoDay;
import com.zenlavex.anxinyongdian.entitys.DeviceEleCountInfoMonth;
import com.zenlavex.anxinyongdian.entitys.DeviceEleCountInfoYear;
import com.zenlavex.anxinyongdian.entitys.DeviceRunPara;
import com.zenlavex.anxinyongdian.entitys.DeviceSwitchStateAll;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceEleCountInfoFace;
import com.zenlavex.anxinyongdian.utils.Config;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Guest mode (login type 4): a sample box kept on the phone. Its breakers' states live in the
 * preferences, so switching one in guest mode is remembered; readings and electricity counts are
 * sample values.
 */
public class UtileTourists {
    /**
     * Preferences key of the JSON list of guest breaker states.
     */
    private static final String SWITCH_STATES = "tourists_switch_states";
    private static final int LINES = 4;

    /**
     * A new list with the single sample box is returned on each call, under the same sub-domain as
     * real boxes.
     */
    public static List<BoxDevice> getBoxDevices() {
        List<BoxDevice> boxDevices = new ArrayList<>();
        boxDevices.add(new BoxDevice(0, "TOURIST00001", "体验电箱", 0, 0, Config.SUBDOMAIN, 1));
        return boxDevices;
    }

    public static List<DeviceSwitchStateAll> getDeviceSwitchStateAll(Context context) {
        String json = PreferencesUtils.getString(context, SWITCH_STATES);
        if (json != null && !json.isEmpty()) {
            return new Gson().fromJson(json, new TypeToken<ArrayList<DeviceSwitchStateAll>>() {
            }.getType());
        }
        // Defaults are returned but not stored; they are written only on the first save.
        List<DeviceSwitchStateAll> states = new ArrayList<>();
        for (int i = 1; i <= LINES; i++) {
            DeviceSwitchStateAll state = new DeviceSwitchStateAll(1, i, i % 2, 1, 0, 0);
            state.setLineName("线路" + i);
            states.add(state);
        }
        return states;
    }

    /** Stores the state of the breaker with the same device type and line id. */
    public static void savaDeviceSwitchStateAll(Context context, DeviceSwitchStateAll state) {
        // Reads the stored list, or the defaults, and replaces each entry with the same type and
        // line. If none matches, the list is written back unchanged.
        List<DeviceSwitchStateAll> states = getDeviceSwitchStateAll(context);
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getDeviceType() == state.getDeviceType() && states.get(i).getLineId() == state.getLineId()) {
                states.set(i, state);
            }
        }
        PreferencesUtils.putString(context, SWITCH_STATES, new Gson().toJson(states));
    }

    /** Live readings of the sample breakers; a breaker that is off draws nothing. */
    public static List<DeviceRunPara> getDeviceRunPara(Context context) {
        List<DeviceRunPara> paras = new ArrayList<>();
        for (DeviceSwitchStateAll state : getDeviceSwitchStateAll(context)) {
            boolean on = state.getSwitchState() == 1;
            DeviceRunPara para = new DeviceRunPara();
            para.setDeviceType(state.getDeviceType());
            para.setLineId(state.getLineId());
            para.setVoltage(2200);
            para.setCurrent(on ? 45 * state.getLineId() : 0);
            para.setActivePower(on ? 99 * state.getLineId() * 10 : 0);
            para.setTotalElectricityQuan(1250 * state.getLineId());
            para.setTemperature(285);
            para.setPowerFactor(98);
            para.setRate(50);
            para.setOnline(1);
            paras.add(para);
        }
        return paras;
    }

    /** Sample counts (0.1 kW·h) for report type 0 (hours of today), 1 (days of this month) or 2 (months of this year). */
    public static DeviceEleCountInfoFace getDeviceEleCountInfoFace(int reportType) {
        // The report time is always now, whatever period the caller means.
        Calendar calendar = Calendar.getInstance();
        List<Long> values = new ArrayList<>();
        switch (reportType) {
            case 0:
                for (int h = 0; h < 24; h++) {
                    // Hours 7 to 22 vary with the hour: hour 7 gives 3 + 2 = 5, and hour 10 gives
                    // 3. All other hours give 1.
                    values.add((long) (h >= 7 && h <= 22 ? 3 + h % 5 : 1));
                }
                return new DeviceEleCountInfoDay(calendar.getTimeInMillis(), values);
            case 1:
                // One value per day of the current month, so 28 to 31 values. Day 7 gives 60, and
                // day 3 gives 75.
                for (int d = 1; d <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
                    values.add((long) (60 + d % 7 * 5));
                }
                return new DeviceEleCountInfoMonth(calendar.getTimeInMillis(), values);
            default:
                for (int m = 0; m < 12; m++) {
                    // Lowest at month index 6 (1800) and rising toward both ends: month 0 gives
                    // 2700, and month 11 gives 2550.
                    values.add((long) (1800 + Math.abs(6 - m) * 150));
                }
                return new DeviceEleCountInfoYear(calendar.getTimeInMillis(), values);
        }
    }
}
