/*
 * Converts between a DeviceParamInfo and the DeviceSetParaBean rows used to edit it, and supplies
 * bounds for those rows. getDeviceSetParaBean builds eight rows, each with a name, a value, a unit
 * string and a step. getDeviceParamInfo walks edited rows back, mapping each name through
 * getValueIn to a setter. The same getValueIn index selects entries of maxValues and minValues.
 * getIndex and the float getMaxOrMinValue map an mNorms value to a table position or a factor.
 */
package com.zenlavex.anxinyongdian.mvp.utils;

import android.content.Context;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceSetParaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备参数与参数列表之间的转换
 */

public class BeanUtile {

    /**
     * Seven entries each, the same count as the distinct indices getIndex can return, 0 to 6.
     */
    public static int[] maxValuesCurrent = {8, 15, 25, 32, 40, 63, 80,};
    public static int[] minValuesCurrent = {6, 8, 16, 25, 32, 40,63,};

    public static List<DeviceSetParaBean> getDeviceSetParaBean(DeviceParamInfo deviceParamInfo, Context context) {
        List<DeviceSetParaBean> rows = new ArrayList<>();
        // Every step entry is "1"; the two timing rows use the literal "3" instead, and the fault
        // row uses an empty string.
        String[] steps = new String[]{"1", "1", "1", "1", "1", "1", "1", "1"};
        // Either branch adds the same eight rows in the same order. The list ends with the
        // 故障保护是否启用 row, whose value slot is 0 and which carries getFaultsAct in the third
        // argument.
        if (deviceParamInfo.getDeviceType() == 0) {
            rows.add(new DeviceSetParaBean("限定电能", deviceParamInfo.getLimitedEleEnergy(), context.getResources().getString(R.string.mydevice_info_kwh), steps[3]));
            rows.add(new DeviceSetParaBean("限定负载", deviceParamInfo.getCurrentCapacity(), context.getResources().getString(R.string.mydevice_info_an), steps[7]));
            rows.add(new DeviceSetParaBean("超温保护值", deviceParamInfo.getOverTempProSetting(), context.getResources().getString(R.string.mydevice_info_du), steps[2]));
            rows.add(new DeviceSetParaBean("过欠压动作时间", deviceParamInfo.getVoltageActTime(), context.getResources().getString(R.string.mydevice_info_hs), "3"));
            rows.add(new DeviceSetParaBean("过欠压恢复时间", deviceParamInfo.getVoltageRecTime(), context.getResources().getString(R.string.mydevice_info_s), "3"));
            rows.add(new DeviceSetParaBean("过压上限", deviceParamInfo.getOverVoltageUpperLim(), context.getResources().getString(R.string.mydevice_info_fu), steps[6]));
            rows.add(new DeviceSetParaBean("欠压下限", deviceParamInfo.getUnderVoltageLowerLim(), context.getResources().getString(R.string.mydevice_info_fu), steps[5]));
            rows.add(new DeviceSetParaBean("故障保护是否启用", 0, deviceParamInfo.getFaultsAct(), ""));
        } else {
            rows.add(new DeviceSetParaBean("限定电能", deviceParamInfo.getLimitedEleEnergy(), context.getResources().getString(R.string.mydevice_info_kwh), steps[3]));
            rows.add(new DeviceSetParaBean("限定负载", deviceParamInfo.getCurrentCapacity(), context.getResources().getString(R.string.mydevice_info_an), steps[7]));
            rows.add(new DeviceSetParaBean("超温保护值", deviceParamInfo.getOverTempProSetting(), context.getResources().getString(R.string.mydevice_info_du), steps[2]));
            rows.add(new DeviceSetParaBean("过欠压动作时间", deviceParamInfo.getVoltageActTime(), context.getResources().getString(R.string.mydevice_info_hs), "3"));
            rows.add(new DeviceSetParaBean("过欠压恢复时间", deviceParamInfo.getVoltageRecTime(), context.getResources().getString(R.string.mydevice_info_s), "3"));
            rows.add(new DeviceSetParaBean("过压上限", deviceParamInfo.getOverVoltageUpperLim(), context.getResources().getString(R.string.mydevice_info_fu), steps[6]));
            rows.add(new DeviceSetParaBean("欠压下限", deviceParamInfo.getUnderVoltageLowerLim(), context.getResources().getString(R.string.mydevice_info_fu), steps[5]));
            rows.add(new DeviceSetParaBean("故障保护是否启用", 0, deviceParamInfo.getFaultsAct(), ""));
        }
        return rows;

    }

    public static DeviceParamInfo getDeviceParamInfo(Context context, DeviceParamInfo mDeviceParamInfo, List<DeviceSetParaBean> mDeviceSetParaBean) {
        // Rows are matched by name, not by position, so their order does not matter; each value
        // must be a Long, or the cast throws ClassCastException.
        for (int i = 0; i < mDeviceSetParaBean.size(); i++) {
            // getValueIn returns 0 for a name it does not recognise, so such a row goes through
            // the case-0 setter. Index 8, the 故障保护是否启用 row, has no case and is skipped.
            switch (getValueIn(context, mDeviceSetParaBean.get(i).getName())) {
                case 0:
                    mDeviceParamInfo.setLimitedEleEnergy((Long) mDeviceSetParaBean.get(i).getValue());
                    break;
                case 1:
                    mDeviceParamInfo.setCurrentCapacity((Long) mDeviceSetParaBean.get(i).getValue());
                    break;
                case 2:
                    mDeviceParamInfo.setLimitedPower((Long) mDeviceSetParaBean.get(i).getValue());
                    break;
                case 3:
                    mDeviceParamInfo.setOverTempProSetting((Long) mDeviceSetParaBean.get(i).getValue());
                    break;
                case 4:
                    mDeviceParamInfo.setVoltageActTime((Long) mDeviceSetParaBean.get(i).getValue());

                    break;
                case 5:
                    mDeviceParamInfo.setVoltageRecTime((Long) mDeviceSetParaBean.get(i).getValue());
                    break;
                case 6:
                    mDeviceParamInfo.setOverVoltageUpperLim((Long) mDeviceSetParaBean.get(i).getValue());
                    break;
                case 7:
                    mDeviceParamInfo.setUnderVoltageLowerLim((Long) mDeviceSetParaBean.get(i).getValue());
                    break;
                case 9:
                    mDeviceParamInfo.setRatedLeakActCurrent((Long) mDeviceSetParaBean.get(i).getValue());
                    break;  case 10:
                    mDeviceParamInfo.setLeakCurrentEarlyWarn((Long) mDeviceSetParaBean.get(i).getValue());
                    break;
            }
        }
        return mDeviceParamInfo;
    }

    /**
     * The result depends only on mNorms, narrowed to int. For example 32 gives 4f and 63 gives
     * 10f, and any value not listed, such as 20, keeps the starting 0.75f.
     */
    public static float getMaxOrMinValue(Context context, String name, long mNorms) {
        float factor = 0.75f;
        switch ((int)mNorms) {
            case 8:
                factor = 0.75f;
                break;
            case 10:
                factor = 1f;
                break;
            case 16:
                factor = 1.5f;
                break;
            case 25:
                factor = 2.5f;
                break;
            case 32:
                factor = 4f;
                break;
            case 40:
                factor = 6f;
                break;
            case 63:
                factor = 10f;
                break;
            case 80:
                factor = 16f;
                break;
        }
        return factor;
    }
    /**
     * Maps mNorms 10, 16, 25, 32, 40, 63 and 80 to 0 through 6; anything else, such as 8, returns
     * 3, the same as 32.
     */
    public static int getIndex(int mNorms) {
        int index = 3;
        switch (mNorms) {
            case 10:
                index = 0;
                break;
            case 16:
                index = 1;
                break;
            case 25:
                index = 2;
                break;
            case 32:
                index = 3;
                break;
            case 40:
                index = 4;
                break;
            case 63:
                index = 5;
                break;
            case 80:
                index = 6;
                break;
        }
        return index;
    }
    /**
     * Indexed by getValueIn's result, 0 to 10, so both arrays need eleven entries. For example
     * index 6 gives a range of 270 to 400, and index 8 is 0 in both.
     */
    private static int[] maxValues = new int[]{6553, 280, 220, 120, 50, 60, 400, 160, 0, 100, 50};
    private static int[] minValues = new int[]{0, 250, 100, 30, 0, 0, 270, 50, 0, 10, 5};


    /**
     * A name getValueIn does not know falls back to index 0, giving 6553 as the max and 0 as the
     * min.
     */
    public static int getMaxOrMinValue(Context context, String name, boolean isMax) {
        return isMax ? maxValues[getValueIn(context, name)] : minValues[getValueIn(context, name)];
    }

    /**
     * Compares name against localized resource strings in a fixed order and returns the position
     * of the first match. Only index 8 is compared with a literal Chinese string. A null or
     * unmatched name returns 0, the same as the first entry.
     */
    public static int getValueIn(Context context, String name) {
        int index = 0;
        if (context.getResources().getString(R.string.device_info_xiandingdianneng).equals(name)) {
            index = 0;
        } else if (context.getResources().getString(R.string.device_info_xiandingdianliu).equals(name)) {
            index = 1;
        } else if (context.getResources().getString(R.string.device_info_xiandinggonglv).equals(name)) {
            index = 2;
        } else if (context.getResources().getString(R.string.device_info_chaowenbaohuzhi).equals(name)) {
            index = 3;
        } else if (context.getResources().getString(R.string.device_info_guoqianyadongzhuozhi).equals(name)) {
            index = 4;
        } else if (context.getResources().getString(R.string.device_info_guoqianyahuifushijian).equals(name)) {
            index = 5;
        } else if (context.getResources().getString(R.string.device_info_guoyashangxian).equals(name)) {
            index = 6;
        } else if (context.getResources().getString(R.string.device_info_qianyaxiaxian).equals(name)) {
            index = 7;
        } else if ("故障保护是否启用".equals(name)) {
            index = 8;
        }else if (context.getResources().getString(R.string.device_info_loudianbaohuzhi).equals(name)) {
            index = 9;
        }else if (context.getResources().getString(R.string.device_info_loudianyujingzhi).equals(name)) {
            index = 10;
        }
        return index;
    }
}
