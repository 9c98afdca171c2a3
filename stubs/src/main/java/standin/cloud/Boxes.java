package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (not the real product): the distribution boxes behind the cloud stand-in. It keeps each
 * box's breakers and answers the messages the app sends to a box and the app's custom service
 * calls from that state. A command that changes a box's state pushes the new state to the
 * websocket subscribers through {@link #pusher}.
 *
 * <p>Messages (content and reply are UTF-8 JSON; the reply has the request's code): 64 switch
 * states, 65 live readings, 66 switch {deviceType, lineId, switchState}, 67 one breaker's readings
 * and settings {deviceType, lineId}, 68 settings {.., faultsAct, values[11]}, 69 clear fault,
 * 70 remote lock {.., lock 2 on / 0 off}, 71 leakage test, 72 timers, 73 timer on/off {.., rowId,
 * isControl}, 74 box info, 75 breakers with ratings. A command answers {"result":0}, or 1 fault,
 * 2 locked, 3 bad value, 4 no such breaker/timer, 5 switched off. Service "box-data" methods:
 * queryDeviceEleCountInfo, setLineName, queryMessages. Energy is counted in 0.1 kW·h.
 */
public class Boxes {

    /** A box's reply to a message: the message code and raw content. */
    public static final class Reply {
        public final int code;
        public final byte[] content;

        public Reply(int code, byte[] content) {
            this.code = code;
            this.content = content;
        }
    }

    /** Hands a changed state to the websocket side: frame "deviceData", topic type and key (device id). */
    public interface Pusher {
        void push(String subDomain, String type, String key, Object value);
    }

    public static volatile Pusher pusher;

    static final int OK = 0, FAULT = 1, LOCKED = 2, BAD_VALUE = 3, NO_LINE = 4, SWITCHED_OFF = 5;
    private static final long HOUR = 3600_000L;
    private static final Gson GSON = new Gson();

    private final Map<String, Box> boxes = new ConcurrentHashMap<>();
    private final Timer later = new Timer("boxes", true);

    /** A breaker and what it holds. */
    static final class Line {
        int deviceType;
        long lineId;
        String lineName;
        long norms;
        long switchState = 1, workState = 1, lockState, remotelockState;
        boolean operationLock;
        /** Settings, in the order of message 68's values. */
        long limitedEleEnergy = 50000, limitedPower = 7000, currentCapacity, overTempProSetting = 80, overTempEarlyWarn = 70,
                overVoltageUpperLim = 275, underVoltageLowerLim = 160, ratedLeakActCurrent = 30, leakCurrentEarlyWarn = 20,
                voltageActTime = 20, voltageRecTime = 20;
        String faultsAct = "11111111";
        long elemacTimes, shortCirTimes;
        /** Energy counted since the box was made (0.1 kW·h, fractional while it runs) and when it was last counted. */
        double energy;
        long countedAt = System.currentTimeMillis();
        final Map<Long, Double> hours = new ConcurrentHashMap<>();
        final List<Map<String, Object>> timers = new ArrayList<>();

        /** Load current in 0.01 A while switched on. */
        long current() {
            return switchState == 1 ? 100 + 150 * lineId : 0;
        }

        long power() {
            return 220 * current() / 100;
        }
    }

    static final class Box {
        final String physicalDeviceId;
        long deviceId;
        String subDomain;
        final long madeAt = System.currentTimeMillis();
        final List<Line> lines = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();

        Box(String physicalDeviceId) {
            this.physicalDeviceId = physicalDeviceId;
            String[] names = {"总闸", "照明", "插座", "空调"};
            for (int i = 0; i < names.length; i++) {
                Line line = new Line();
                line.deviceType = i == 0 ? 0 : 1;
                line.lineId = i + 1;
                line.lineName = names[i];
                line.norms = i == 0 ? 63 : 32;
                line.currentCapacity = line.norms;
                line.energy = 365 * (16 * 3 + 8) * line.lineId;
                long today = startOfDay(madeAt);
                timer(line, 1, 1, 1, 0, 7, 0, 0, 0);
                timer(line, 2, 0, 0, 0, 22, 30, 0x1F, 0);
                timer(line, 3, 0, 0, today - 24 * HOUR + 8 * HOUR, 8, 0, 0, 0);
                lines.add(line);
            }
        }

        private static void timer(Line line, long rowId, long taskType, long isControl, long time, long hour, long minute, long week, long day) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("rowId", rowId);
            t.put("taskType", taskType);
            t.put("cycleType", time > 0 ? 0L : week > 0 ? 2L : 1L);
            t.put("isControl", isControl);
            t.put("time", time);
            t.put("hour", hour);
            t.put("minute", minute);
            t.put("week", week);
            t.put("day", day);
            line.timers.add(t);
        }

        Line line(JsonObject request) {
            long lineId = request.has("lineId") ? request.get("lineId").getAsLong() : -1;
            int deviceType = request.has("deviceType") ? request.get("deviceType").getAsInt() : -1;
            for (Line line : lines) {
                if (line.lineId == lineId && line.deviceType == deviceType) {
                    return line;
                }
            }
            return null;
        }

        void message(String text) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("time", System.currentTimeMillis());
            m.put("text", text);
            synchronized (messages) {
                messages.add(0, m);
                if (messages.size() > 100) {
                    messages.remove(100);
                }
            }
        }
    }

    /** Makes a box known with its cloud device id (the push key) and sub-domain. */
    public void addBox(String physicalDeviceId, long deviceId, String subDomain) {
        Box box = box(physicalDeviceId);
        box.deviceId = deviceId;
        box.subDomain = subDomain;
    }

    private Box box(String physicalDeviceId) {
        Box box = boxes.get(physicalDeviceId);
        if (box == null) {
            boxes.putIfAbsent(physicalDeviceId, new Box(physicalDeviceId));
            box = boxes.get(physicalDeviceId);
        }
        return box;
    }

    /** A protection trips a breaker: it switches off and shows a fault until cleared. */
    public void trip(String physicalDeviceId, long lineId, String reason) {
        Box box = box(physicalDeviceId);
        synchronized (box) {
            for (Line line : box.lines) {
                if (line.lineId == lineId) {
                    trip(box, line, reason);
                }
            }
        }
    }

    private void trip(Box box, Line line, String reason) {
        count(line);
        line.switchState = 0;
        line.workState = 0;
        line.shortCirTimes += reason.contains("短路") ? 1 : 0;
        box.message(line.lineName + " " + reason);
        push(box, "zc-status", state(line, "switchState", false, "workState", 0L));
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Adds the energy used since the last count to the line's total and to the hours it fell in. */
    private static void count(Line line) {
        long now = System.currentTimeMillis();
        long from = line.countedAt;
        while (from < now) {
            long hourStart = from - Math.floorMod(from, HOUR);
            long to = Math.min(now, hourStart + HOUR);
            double used = line.power() * (to - from) / (double) HOUR / 100.0;
            line.energy += used;
            line.hours.merge(hourStart / HOUR, used, Double::sum);
            from = to;
        }
        line.countedAt = now;
    }

    /**
     * Energy of one hour: what was counted, or for the hours before the box was made, the line's
     * usual use then (3 per hour from 7 to 23 o'clock, else 1, times the line id; a year of it is
     * the line's total when the box is made).
     */
    private static double hourEnergy(Box box, Line line, long hourStart) {
        if (hourStart + HOUR <= box.madeAt) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(hourStart);
            int h = c.get(Calendar.HOUR_OF_DAY);
            // In this stub the hours before the box was made have no recorded history and get this
            // fixed daily pattern instead.
            return (h >= 7 && h < 23 ? 3 : 1) * line.lineId;
        }
        Double used = line.hours.get(hourStart / HOUR);
        return used == null ? 0 : used;
    }

    private static double sum(Box box, Line line, long from, long to) {
        double sum = 0;
        for (long h = from; h < to; h += HOUR) {
            sum += hourEnergy(box, line, h);
        }
        return sum;
    }

    private static Map<String, Object> state(Line line, Object... changed) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceType", line.deviceType);
        m.put("lineId", line.lineId);
        for (int i = 0; i < changed.length; i += 2) {
            m.put((String) changed[i], changed[i + 1]);
        }
        return m;
    }

    /** A box reports a change a moment after it answered the command that made it. */
    private void push(final Box box, final String type, final Object value) {
        final Pusher p = pusher;
        if (p != null && box.deviceId > 0) {
            later.schedule(new TimerTask() {
                @Override
                public void run() {
                    p.push(box.subDomain, type, String.valueOf(box.deviceId), value);
                }
            }, 200);
        }
    }

    private static Map<String, Object> result(int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", code);
        return m;
    }

    private static Map<String, Object> stateInfo(Box box, List<?> values) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("deviceId", box.physicalDeviceId);
        info.put("values", values);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("stateInfo", info);
        return m;
    }

    /** A message sent to the box with this physical id (cloud sendToDevice, or LAN control). */
    public Reply sendToDevice(String physicalDeviceId, int code, byte[] content) {
        Box box = box(physicalDeviceId);
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        Object reply;
        synchronized (box) {
            for (Line line : box.lines) {
                count(line);
            }
            reply = answer(box, code, request);
        }
        return new Reply(code, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(final Box box, int code, JsonObject request) {
        List<Object> values = new ArrayList<>();
        switch (code) {
            case 64:
                for (Line line : box.lines) {
                    Map<String, Object> m = state(line, "switchState", line.switchState, "workState", line.workState,
                            "lockState", line.lockState, "remotelockState", line.remotelockState);
                    m.put("operationLock", line.operationLock);
                    m.put("isChecked", false);
                    m.put("lineName", line.lineName);
                    values.add(m);
                }
                return stateInfo(box, values);
            case 65:
                for (Line line : box.lines) {
                    values.add(readings(line));
                }
                return stateInfo(box, values);
            case 74: {
                long energy = 0, power = 0;
                for (Line line : box.lines) {
                    energy += (long) line.energy;
                    power += line.power();
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("physicalDeviceId", box.physicalDeviceId);
                info.put("netType", 1);
                // Network type and signal are fixed values in this stub and do not change with the
                // connection.
                info.put("signal", 80);
                info.put("totalElectricityQuan", energy);
                info.put("activePower", power);
                info.put("lineNum", box.lines.size());
                values.add(info);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("stateInfo", values);
                return m;
            }
            case 75: {
                for (Line line : box.lines) {
                    Map<String, Object> m = state(line, "lineName", line.lineName, "norms", line.norms);
                    values.add(m);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("stateInfo", values);
                return m;
            }
        }
        final Line line = box.line(request);
        if (line == null) {
            return result(code >= 66 && code <= 73 ? NO_LINE : BAD_VALUE);
        }
        switch (code) {
            case 66: {
                long on = request.get("switchState").getAsLong() == 1 ? 1 : 0;
                if (on == 1 && line.workState == 0) {
                    return result(FAULT);
                }
                if (on == 1 && (line.lockState == 1 || line.remotelockState == 1)) {
                    return result(LOCKED);
                }
                line.switchState = on;
                box.message(line.lineName + (on == 1 ? " 合闸" : " 分闸"));
                Map<String, Object> operation = state(line, "switchState", on == 1, "workState", line.workState,
                        "lockState", line.lockState, "gateWayMacAddr", box.physicalDeviceId, "userId", 0,
                        "uuid", UUID.randomUUID().toString());
                push(box, "zc-property", operation);
                if (on == 1 && line.current() / 100 > line.currentCapacity) {
                    trip(box, line, "过载保护");
                }
                return result(OK);
            }
            case 67: {
                Map<String, Object> m = readings(line);
                m.put("physicalDeviceId", box.physicalDeviceId);
                m.put("deviceId", box.deviceId);
                m.put("lineName", line.lineName);
                m.put("limitedEleEnergy", line.limitedEleEnergy);
                m.put("limitedPower", line.limitedPower);
                m.put("currentCapacity", line.currentCapacity);
                m.put("overTempProSetting", line.overTempProSetting);
                m.put("overTempEarlyWarn", line.overTempEarlyWarn);
                m.put("overVoltageUpperLim", line.overVoltageUpperLim);
                m.put("underVoltageLowerLim", line.underVoltageLowerLim);
                m.put("ratedLeakActCurrent", line.ratedLeakActCurrent);
                m.put("leakCurrentEarlyWarn", line.leakCurrentEarlyWarn);
                m.put("voltageActTime", line.voltageActTime);
                m.put("voltageRecTime", line.voltageRecTime);
                m.put("faultsAct", line.faultsAct);
                m.put("switchState", line.switchState == 1);
                m.put("operationLock", line.operationLock);
                m.put("recordTime", System.currentTimeMillis());
                values.add(m);
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("stateInfo", values);
                return reply;
            }
            case 68: {
                JsonArray v = request.has("values") ? request.getAsJsonArray("values") : new JsonArray();
                String faultsAct = request.has("faultsAct") ? request.get("faultsAct").getAsString() : "";
                if (v.size() != 11 || !faultsAct.matches("[01]{8}")) {
                    return result(BAD_VALUE);
                }
                line.limitedEleEnergy = v.get(0).getAsLong();
                line.limitedPower = v.get(1).getAsLong();
                line.currentCapacity = v.get(2).getAsLong();
                line.overTempProSetting = v.get(3).getAsLong();
                line.overTempEarlyWarn = v.get(4).getAsLong();
                line.overVoltageUpperLim = v.get(5).getAsLong();
                line.underVoltageLowerLim = v.get(6).getAsLong();
                line.ratedLeakActCurrent = v.get(7).getAsLong();
                line.leakCurrentEarlyWarn = v.get(8).getAsLong();
                line.voltageActTime = v.get(9).getAsLong();
                line.voltageRecTime = v.get(10).getAsLong();
                line.faultsAct = faultsAct;
                box.message(line.lineName + " 参数已修改");
                if (line.switchState == 1 && line.current() / 100 > line.currentCapacity) {
                    trip(box, line, "过载保护");
                }
                return result(OK);
            }
            case 69:
                if (line.workState == 0) {
                    line.workState = 1;
                    box.message(line.lineName + " 故障已清除");
                    push(box, "zc-status", state(line, "workState", 1L));
                }
                return result(OK);
            case 70: {
                if (line.lockState == 1) {
                    return result(LOCKED);
                }
                boolean lock = request.get("lock").getAsInt() == 2;
                line.remotelockState = lock ? 1 : 0;
                if (lock) {
                    line.switchState = 0;
                }
                box.message(line.lineName + (lock ? " 远程锁定" : " 远程解锁"));
                push(box, "zc-status", state(line, "remotelockState", line.remotelockState, "switchState", line.switchState == 1));
                return result(OK);
            }
            case 71: {
                if (line.deviceType != 0) {
                    return result(BAD_VALUE);
                }
                if (line.switchState != 1) {
                    return result(SWITCHED_OFF);
                }
                later.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (box) {
                            count(line);
                            line.switchState = 0;
                            box.message(line.lineName + " 远程漏电试验有效");
                            push(box, "zc-status", state(line, "switchState", false));
                            Map<String, Object> warning = new LinkedHashMap<>();
                            warning.put("gateWayMacAddr", box.physicalDeviceId);
                            warning.put("messageMeText", "远程漏电试验有效");
                            push(box, "zc-warning", warning);
                        }
                    }
                }, 300);
                return result(OK);
            }
            case 72: {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("timers", line.timers);
                return m;
            }
            case 73: {
                long rowId = request.has("rowId") ? request.get("rowId").getAsLong() : -1;
                for (Map<String, Object> t : line.timers) {
                    if (((Long) t.get("rowId")) == rowId) {
                        t.put("isControl", request.get("isControl").getAsLong() == 1 ? 1L : 0L);
                        return result(OK);
                    }
                }
                return result(NO_LINE);
            }
            default:
                return result(BAD_VALUE);
        }
    }

    private static Map<String, Object> readings(Line line) {
        Map<String, Object> m = state(line);
        long current = line.current();
        // In this stub voltage, rate and online are fixed. Temperature, power factor and leakage
        // only switch between two fixed values, depending on whether current flows.
        m.put("voltage", 2200);
        m.put("current", current);
        m.put("totalElectricityQuan", (long) line.energy);
        m.put("activePower", line.power());
        m.put("reactivePower", line.power() / 10);
        m.put("temperature", current > 0 ? 35 : 25);
        m.put("powerFactor", current > 0 ? 95 : 0);
        m.put("leakageCurrent", line.deviceType == 0 && current > 0 ? 3 : 0);
        m.put("rate", 500);
        m.put("elemacTimes", line.elemacTimes);
        m.put("shortCirTimes", line.shortCirTimes);
        m.put("online", 1);
        m.put("faults", line.workState == 0 ? "过载" : "");
        return m;
    }

    /** A call of the app's custom service (AC.sendToService): method name and request keys to reply keys. */
    public Map<String, Object> callService(String subDomain, String method, Map<String, Object> request, long userId) {
        Box box = box(String.valueOf(request.get("physicalDeviceId")));
        Map<String, Object> reply = new LinkedHashMap<>();
        synchronized (box) {
            for (Line l : box.lines) {
                count(l);
            }
            if ("queryMessages".equals(method)) {
                synchronized (box.messages) {
                    reply.put("messages", new ArrayList<>(box.messages));
                }
                return reply;
            }
            JsonObject key = new JsonObject();
            key.addProperty("deviceType", ((Number) request.get("deviceType")).intValue());
            key.addProperty("lineId", ((Number) request.get("lineId")).longValue());
            Line line = box.line(key);
            if (line == null) {
                throw new IllegalArgumentException("no breaker " + key + " in " + box.physicalDeviceId);
            }
            if ("setLineName".equals(method)) {
                line.lineName = String.valueOf(request.get("lineName"));
                box.message("线路" + line.lineId + " 改名为 " + line.lineName);
                return reply;
            }
            if ("queryDeviceEleCountInfo".equals(method)) {
                int reportType = ((Number) request.get("reportType")).intValue();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(startOfDay(((Number) request.get("time")).longValue()));
                List<Long> counts = new ArrayList<>();
                String key2 = reportType == 0 ? "hours" : reportType == 1 ? "days" : "months";
                if (reportType == 0) {
                    for (int h = 0; h < 24; h++) {
                        long from = c.getTimeInMillis() + h * HOUR;
                        counts.add(Math.round(sum(box, line, from, from + HOUR)));
                    }
                } else {
                    if (reportType == 2) {
                        c.set(Calendar.MONTH, 0);
                    }
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    int field = reportType == 1 ? Calendar.DAY_OF_MONTH : Calendar.MONTH;
                    int slots = reportType == 1 ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : 12;
                    for (int i = 0; i < slots; i++) {
                        long from = c.getTimeInMillis();
                        c.add(field, 1);
                        counts.add(Math.round(sum(box, line, from, c.getTimeInMillis())));
                    }
                }
                reply.put("time", ((Number) request.get("time")).longValue());
                reply.put(key2, counts);
                return reply;
            }
        }
        throw new IllegalArgumentException("service method " + method);
    }
}
