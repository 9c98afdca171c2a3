/*
 * Turns a DeviceTimerBean into the texts and icon of a timer row. getZhuangtai and
 * getButtonResourceId both follow getButtonState, so the label and the icon always agree. The
 * cycle type picks the period text and the time format.
 */
package com.zenlavex.anxinyongdian.mvp.utils;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceTimerBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts and icons of a timer row, and the checks of timer times.
 */
public class TimerTaskUtils {
    /**
     * Day labels indexed by bit position in the week mask: bit 0 is WEEK[0], and bit 6 is WEEK[6].
     */
    private static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};

    /** 1 when a one-off time (ms) has already passed, so the timer can no longer run; else 0. */
    public static int filterTimeStampHour(long time) {
        return time <= System.currentTimeMillis() ? 1 : 0;
    }

    /**
     * Surrounding spaces are trimmed first; any text that still does not parse as a long gives 0.
     */
    public static long strToLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Which breaker the timer switches, and to what. */
    public static String getCaozuo(DeviceTimerBean bean) {
        // A taskType of 1 means a switch-on timer; any other value reads as switch-off.
        return "线路" + bean.getLineId() + (bean.getTaskType() == 1 ? " 定时开启" : " 定时关闭");
    }

    public static String getZhuangtai(DeviceTimerBean bean) {
        return getButtonState(bean) ? "已启用" : "未启用";
    }

    public static String getZhouqi(DeviceTimerBean bean) {
        // Cycle 0 is one-off, 1 daily, 2 weekly. Any other value falls to the monthly text built
        // from getDay.
        switch ((int) bean.getCycleType()) {
            case 0:
                return "单次";
            case 1:
                return "每天";
            case 2:
                StringBuilder days = new StringBuilder("每周");
                for (int i = 0; i < 7; i++) {
                    // For example, week 5 (binary 101) sets bits 0 and 2, so WEEK[0] and WEEK[2]
                    // are appended. Bits above 6 are ignored.
                    if ((bean.getWeek() & (1 << i)) != 0) {
                        days.append(" ").append(WEEK[i]);
                    }
                }
                return days.toString();
            default:
                return "每月" + bean.getDay() + "日";
        }
    }

    public static String getShijian(DeviceTimerBean bean) {
        // A one-off timer shows the full date from its millisecond time. Repeating timers show
        // only hour and minute, zero-padded, so 7 and 5 give "07:05".
        if (bean.getCycleType() == 0) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(bean.getTime()));
        }
        return String.format(Locale.CHINA, "%02d:%02d", bean.getHour(), bean.getMinute());
    }

    public static boolean getButtonState(DeviceTimerBean bean) {
        return bean.getIsControl() == 1;
    }

    public static int getButtonResourceId(DeviceTimerBean bean) {
        return getButtonState(bean) ? R.drawable.box_timer_on : R.drawable.box_timer_off;
    }
}
