package com.zenlavex.anxinyongdian.utils.local_cloud;

import android.os.Handler;
import android.os.Looper;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceUser;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.zenlavex.anxinyongdian.entitys.DeviceInfoState;
import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.entitys.DeviceRunPara;
import com.zenlavex.anxinyongdian.entitys.DeviceSwitchStateAll;
import com.zenlavex.anxinyongdian.entitys.JsonManager;
import com.zenlavex.anxinyongdian.entitys.SubDev;
import com.zenlavex.anxinyongdian.entitys.TimerInfo;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceTimerBean;
import com.zenlavex.anxinyongdian.utils.CL;
import com.zenlavex.anxinyongdian.utils.Config;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's commands to its distribution boxes. A box message is a JSON object (UTF-8) sent with
 * AC.bindMgr().sendToDeviceWithOption, through the cloud or, when CL.getLanOrCloud says so, on the
 * LAN; the box answers with a JSON object under the same code. Commands that change a box answer
 * {"result":0} when done, or another result code (see RESULT_*), which reaches onError. The
 * electricity counts, line names and messages are kept by the cloud's custom service
 * (AC.sendToService, SERVICE). Every callback runs on the main thread.
 */
public class CommandSet {
    /** Box message codes (the SDK takes codes in [64,200)). */
    public static final int CODE_SWITCH_STATE = 64;
    public static final int CODE_RUN_PARA = 65;
    public static final int CODE_SWITCH = 66;
    public static final int CODE_PARAM_INFO = 67;
    public static final int CODE_SET_PARA_ALL = 68;
    public static final int CODE_CLEAN_FAULT = 69;
    public static final int CODE_REMOTE_LOCK = 70;
    public static final int CODE_LEAKAGE_TEST = 71;
    public static final int CODE_QUERY_TIMER = 72;
    public static final int CODE_SET_TIMER = 73;
    public static final int CODE_BOX_INFO = 74;
    public static final int CODE_SUB_DEVS = 75;

    /** Result codes of a box: 0 done; the others refuse the command. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAULT = 1;
    public static final int RESULT_LOCKED = 2;
    public static final int RESULT_BAD_VALUE = 3;
    public static final int RESULT_NO_LINE = 4;
    public static final int RESULT_SWITCH_OFF = 5;
    /** The command layer's own error: a reply that does not parse. */
    public static final int ERROR_REPLY = -100;

    /** The custom service of the cloud and its methods. */
    public static final String SERVICE = "box-data";
    public static final int SERVICE_VERSION = 1;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---------------------------------------------------------------- boxes and users

    /** The boxes bound to the signed-in user, with their online status. */
    public static void getBoxDevices(final CommandCallBack<List<BoxDevice>> callBack) {
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> acUserDevices) {
                List<BoxDevice> boxDevices = new ArrayList<>();
                for (ACUserDevice d : acUserDevices) {
                    boxDevices.add(new BoxDevice(d.getDeviceId(), d.getPhysicalDeviceId(), d.getName(), d.getOwner(),
                            d.getSubDomainId(), d.getSubDomain(), d.getStatus()));
                }
                succeed(callBack, boxDevices);
            }

            @Override
            public void error(ACException e) {
                fail(callBack, e.getErrorCode());
            }
        });
    }

    /** The users bound to a box. */
    public static void getBoxUsers(long deviceId, final CommandCallBack<List<ACDeviceUser>> callBack) {
        AC.bindMgr().listUsers(Config.SUBDOMAIN, deviceId, new PayloadCallback<List<ACDeviceUser>>() {
            @Override
            public void success(List<ACDeviceUser> users) {
                succeed(callBack, users);
            }

            @Override
            public void error(ACException e) {
                fail(callBack, e.getErrorCode());
            }
        });
    }

    /** An admin takes another user's binding of a box away. */
    public static void unbindBoxWithUser(long userId, long deviceId, final CommandCallBack<Boolean> callBack) {
        AC.bindMgr().unbindDeviceWithUser(Config.SUBDOMAIN, userId, deviceId, new VoidCallback() {
            @Override
            public void success() {
                succeed(callBack, true);
            }

            @Override
            public void error(ACException e) {
                fail(callBack, e.getErrorCode());
            }
        });
    }

    // ---------------------------------------------------------------- box queries

    /** Network kind, signal and totals of a box. */
    public static void queryDeviceInfo(String physicalDeviceId, long deviceId, final CommandCallBack<DeviceInfoState> callBack) {
        send(physicalDeviceId, CODE_BOX_INFO, new JSONObject(), callBack, new Parser<DeviceInfoState>() {
            @Override
            public DeviceInfoState parse(String json) {
                return JsonManager.getInstance().getDeviceInfo(json);
            }
        });
    }

    /** The breakers (sub-devices) a box holds, with their ratings. */
    public static void querySubDevs(String physicalDeviceId, long deviceId, final CommandCallBack<List<SubDev>> callBack) {
        send(physicalDeviceId, CODE_SUB_DEVS, new JSONObject(), callBack, new Parser<List<SubDev>>() {
            @Override
            public List<SubDev> parse(String json) {
                return JsonManager.getInstance().getBoxList(json);
            }
        });
    }

    /** Switch, work and lock states of every breaker of a box. */
    public static void queryDeviceSwitchState(String physicalDeviceId, long deviceId, final CommandCallBack<List<DeviceSwitchStateAll>> callBack) {
        send(physicalDeviceId, CODE_SWITCH_STATE, new JSONObject(), callBack, new Parser<List<DeviceSwitchStateAll>>() {
            @Override
            public List<DeviceSwitchStateAll> parse(String json) {
                return new ArrayList<>(JsonManager.getInstance().getDeviceSwitchState(json));
            }
        });
    }

    /** Live readings of every breaker of a box. */
    public static void queryDeviceRunPara(String physicalDeviceId, long deviceId, final CommandCallBack<List<DeviceRunPara>> callBack) {
        send(physicalDeviceId, CODE_RUN_PARA, new JSONObject(), callBack, new Parser<List<DeviceRunPara>>() {
            @Override
            public List<DeviceRunPara> parse(String json) {
                return JsonManager.getInstance().getDeviceRunInfo(json);
            }
        });
    }

    /** Readings and settings of one breaker. */
    public static void queryDeviceParamInfo(String physicalDeviceId, long deviceId, long lineId, int deviceType, final CommandCallBack<DeviceParamInfo> callBack) {
        send(physicalDeviceId, CODE_PARAM_INFO, line(deviceType, lineId), callBack, new Parser<DeviceParamInfo>() {
            @Override
            public DeviceParamInfo parse(String json) {
                return JsonManager.getInstance().getDeviceParamInfo(json);
            }
        });
    }

    /** The timers of one breaker. */
    public static void queryTimerTask(String physicalDeviceId, long deviceId, long lineId, int deviceType, final CommandCallBack<List<TimerInfo>> callBack) {
        send(physicalDeviceId, CODE_QUERY_TIMER, line(deviceType, lineId), callBack, new Parser<List<TimerInfo>>() {
            @Override
            public List<TimerInfo> parse(String json) throws JSONException {
                JSONArray timers = new JSONObject(json).getJSONArray("timers");
                List<TimerInfo> timerInfos = new ArrayList<>();
                for (int i = 0; i < timers.length(); i++) {
                    timerInfos.add(JsonManager.getInstance().getTimerInfo(timers.getJSONObject(i).toString()));
                }
                return timerInfos;
            }
        });
    }

    // ---------------------------------------------------------------- box commands

    /** Switches one breaker on or off. */
    public static void setSwitch(String physicalDeviceId, long deviceId, int deviceType, long lineId, boolean on, CommandCallBack<Boolean> callBack) {
        send(physicalDeviceId, CODE_SWITCH, put(line(deviceType, lineId), "switchState", on ? 1 : 0), callBack, RESULT);
    }

    /**
     * Writes a breaker's limits; values in the order DevicesettingModel.settingPara lists them
     * (limitedEleEnergy, limitedPower, currentCapacity, overTempProSetting, overTempEarlyWarn,
     * overVoltageUpperLim, underVoltageLowerLim, ratedLeakActCurrent, leakCurrentEarlyWarn,
     * voltageActTime, voltageRecTime).
     */
    public static void setBoxLinParaAll(String physicalDeviceId, long deviceId, long lineId, long deviceType, String faultsAct, List<Long> values, CommandCallBack<Boolean> callBack) {
        JSONObject content = line((int) deviceType, lineId);
        put(content, "faultsAct", faultsAct);
        put(content, "values", new JSONArray(values));
        send(physicalDeviceId, CODE_SET_PARA_ALL, content, callBack, RESULT);
    }

    /** Clears a breaker's fault. */
    public static void cleanFault(String physicalDeviceId, long deviceId, int deviceType, long lineId, CommandCallBack<Boolean> callBack) {
        send(physicalDeviceId, CODE_CLEAN_FAULT, line(deviceType, lineId), callBack, RESULT);
    }

    /** Remote lock of a breaker: 2 locks (and switches it off), 0 unlocks. */
    public static void setRemoteLock(String physicalDeviceId, long deviceId, int deviceType, long lineId, int lock, CommandCallBack<Boolean> callBack) {
        send(physicalDeviceId, CODE_REMOTE_LOCK, put(line(deviceType, lineId), "lock", lock), callBack, RESULT);
    }

    /** Starts the leakage test of a breaker; its outcome comes later as a pushed warning. */
    public static void leakageTest(String physicalDeviceId, long deviceId, int deviceType, long lineId, CommandCallBack<Boolean> callBack) {
        send(physicalDeviceId, CODE_LEAKAGE_TEST, line(deviceType, lineId), callBack, RESULT);
    }

    /** Turns one timer of a breaker on (isopen 1) or off (0). */
    public static void setTimerTask(long isopen, DeviceTimerBean timer, CommandCallBack<Boolean> callBack) {
        JSONObject content = put(line((int) timer.getDeviceType(), timer.getLineId()), "rowId", timer.getRowId());
        put(content, "isControl", isopen);
        send(timer.getPhysicalDeviceId(), CODE_SET_TIMER, content, callBack, RESULT);
    }

    // ---------------------------------------------------------------- custom service

    /**
     * Electricity counts of a breaker: reportType 0 the hours of the day holding time, 1 the days of
     * its month, 2 the months of its year (time in ms); resultType names the count
     * ("electricity").
     */
    public static void queryDeviceEleCountInfo(String resultType, String physicalDeviceId, long deviceId, long deviceType, long lineId,
                                               long reportType, long time, CommandCallBack<ACObject> callBack) {
        ACMsg req = new ACMsg();
        req.setName("queryDeviceEleCountInfo");
        req.put("resultType", resultType);
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("deviceId", deviceId);
        req.put("deviceType", deviceType);
        req.put("lineId", lineId);
        req.put("reportType", reportType);
        req.put("time", time);
        callService(req, callBack);
    }

    /** Renames a breaker; the name is kept by the cloud (no LAN form). */
    public static void setLineName(String physicalDeviceId, long deviceId, int deviceType, long lineId, String name, final CommandCallBack<Boolean> callBack) {
        ACMsg req = new ACMsg();
        req.setName("setLineName");
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("deviceId", deviceId);
        req.put("deviceType", deviceType);
        req.put("lineId", lineId);
        req.put("lineName", name);
        callService(req, new CommandCallBack<ACObject>() {
            @Override
            public void onSucceed(ACObject result) {
                callBack.onSucceed(true);
            }

            @Override
            public void onError(int error) {
                callBack.onError(error);
            }
        });
    }

    /** The messages (events and warnings) a box has recorded, newest first: reply key "messages". */
    public static void queryMessages(String physicalDeviceId, long deviceId, CommandCallBack<ACObject> callBack) {
        ACMsg req = new ACMsg();
        req.setName("queryMessages");
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("deviceId", deviceId);
        callService(req, callBack);
    }

    private static void callService(ACMsg req, final CommandCallBack<ACObject> callBack) {
        AC.sendToService(Config.SUBDOMAIN, SERVICE, SERVICE_VERSION, req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg resp) {
                succeed(callBack, resp);
            }

            @Override
            public void error(ACException e) {
                fail(callBack, e.getErrorCode());
            }
        });
    }

    // ---------------------------------------------------------------- plumbing

    private interface Parser<T> {
        T parse(String json) throws JSONException;
    }

    private static final Parser<Boolean> RESULT = new Parser<Boolean>() {
        @Override
        public Boolean parse(String json) {
            return true;
        }
    };

    private static JSONObject line(int deviceType, long lineId) {
        return put(put(new JSONObject(), "deviceType", deviceType), "lineId", lineId);
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** Cloud (0) or LAN, as CL.getLanOrCloud picks it from the network state. */
    private static int option() {
        return CL.getLanOrCloud(AC.context) == 0 ? AC.ONLY_CLOUD : AC.ONLY_LOCAL;
    }

    /**
     * Sends a message to a box. On the LAN a box must have answered a search first, so a box not
     * found yet is searched for before the message goes out.
     */
    private static <T> void send(final String physicalDeviceId, final int code, final JSONObject content, final CommandCallBack<T> callBack, final Parser<T> parser) {
        final int option = option();
        if (option == AC.ONLY_LOCAL && !AC.bindMgr().isDeviceLocalOnline(physicalDeviceId)) {
            AC.findLocalDevice(AC.FIND_DEVICE_DEFAULT_TIMEOUT, new PayloadCallback<List<ACDeviceFind>>() {
                @Override
                public void success(List<ACDeviceFind> found) {
                    sendNow(physicalDeviceId, code, content, option, callBack, parser);
                }

                @Override
                public void error(ACException e) {
                    fail(callBack, e.getErrorCode());
                }
            });
            return;
        }
        sendNow(physicalDeviceId, code, content, option, callBack, parser);
    }

    private static <T> void sendNow(String physicalDeviceId, int code, JSONObject content, int option, final CommandCallBack<T> callBack, final Parser<T> parser) {
        ACDeviceMsg msg = new ACDeviceMsg(code, content.toString().getBytes(UTF8));
        AC.bindMgr().sendToDeviceWithOption(Config.SUBDOMAIN, physicalDeviceId, msg, option, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg reply) {
                T result;
                try {
                    String json = new String(reply.getContent(), UTF8);
                    int resultCode = new JSONObject(json).optInt("result", RESULT_OK);
                    if (resultCode != RESULT_OK) {
                        fail(callBack, resultCode);
                        return;
                    }
                    result = parser.parse(json);
                } catch (Exception e) {
                    fail(callBack, ERROR_REPLY);
                    return;
                }
                succeed(callBack, result);
            }

            @Override
            public void error(ACException e) {
                fail(callBack, e.getErrorCode());
            }
        });
    }

    private static <T> void succeed(final CommandCallBack<T> callBack, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSucceed(result);
            }
        });
    }

    private static void fail(final CommandCallBack<?> callBack, final int error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(error);
            }
        });
    }
}
