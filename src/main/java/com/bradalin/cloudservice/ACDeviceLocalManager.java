/*
 * Talks to devices on the local Wi-Fi network without going through the cloud. It discovers
 * devices, sends each one commands over TCP, UDP or HTTP depending on that device, reads and sets
 * a device access point's Wi-Fi, and listens for data that devices broadcast. Discovery fills the
 * shared list ACConstant.deviceFinds, and sendToDevice looks devices up in that list. Registering
 * the first data receiver starts three loops: a subscribe broadcast and a staleness watch on one
 * handler thread, and a receive loop on another that parses pushed reports, keeps deviceFinds and
 * watchers current and hands data to receivers. Unregistering the last receiver clears subscribed,
 * and each loop checks that flag to stop.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceSecurityMode;
import com.bradalin.service.ACException;
import com.bradalin.service.ACWifiInfo;
import com.bradalin.service.Receiver;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.LocalUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class ACDeviceLocalManager {
    public static final String TAG = ACDeviceLocalManager.class.getSimpleName();
    static final long DEVICE_PUSH_INTERVAL_MS = 2000;
    /**
     * Ports come in pairs by role: the MOBILE__ ports this class uses are bound on the phone to
     * receive replies or reports, and the DEVICE__ ports are the destinations that requests are
     * sent to.
     */
    static final int MOBILE__BC_PLAIN_RECEIVER = 8689;
    private static final int MOBILE__BC_SECURE_RECEIVER = 8690;
    private static final int MOBILE__UC_SECURE_RECEIVER = 6690;
    static final int MOBILE__STATUS_RECEIVER = 6691;

    static final int DEVICE__BC_PLAIN_RECEIVER = 7689;
    private static final int DEVICE__UC_SECURE_RECEIVER = 6689;

    /**
     * Message codes carried in LocalMessage.msgCode; replies to the Wi-Fi requests must echo the
     * same code or they are treated as unknown.
     */
    private static final int REQUEST_GET_WIFI = 1;
    private static final int REQUEST_SET_WIFI = 2;
    static final int REQUEST_DEVICE_STATUS = 3;
    @Deprecated
    static final int RESPONSE_DEVICE_LINK = 27;
    static final int REQUEST_FIND_DEVICE = 30;
    static final int RESPONSE_FIND_DEVICE = 31;
    private static final int REQUEST_SUBSCRIBE_DEVICE = 41;

    /**
     * Defaults in milliseconds; findDevice requires the timeout to be at least twice the interval,
     * which 2000 and 500 satisfy.
     */
    static final int DEFAULT_TIMEOUT_MS = 2000;
    static final int DEFAULT_INTERVAL_MS = 500;
    /**
     * Sixty seconds; subscribeTask sends this value and DEFAULT_TIMEOUT_MS as whole seconds, so
     * the payload carries 60 and 2.
     */
    static final int DEVICE_REPORT_DURATION_MS = (int) TimeUnit.SECONDS.toMillis(60);

    private static final int PCT_STATE_CONNECT_CLOUD = 6;
    /**
     * Period of both subscribeTask and watchTask; a device silent for more than one period causes
     * a resubscribe, and one silent for more than two periods is dropped.
     */
    private static final long SUBSCRIBE_INTERVAL_MS = 5000;

    // Copy-on-write: the receive thread, the watch task's thread and callers use them at once.
    private List<LocalDeviceWatcher> deviceWatchers = new CopyOnWriteArrayList<>();
    private List<AC.LocalDataReceiver> dataReceivers = new CopyOnWriteArrayList<>();
    private List<AC.LocalDeviceObserver> deviceObservers = new CopyOnWriteArrayList<>();

    /**
     * handler runs subscribeTask and watchTask one after the other; receiveDataHandler runs only
     * the blocking receive loop, so that loop cannot hold up the periodic tasks.
     */
    private final Handler handler, receiveDataHandler;
    /**
     * Set by the first registerLocalDataReceiver and cleared when the last receiver leaves; every
     * loop checks it to end, and updateDevices tracks watchers only while it is set.
     */
    private boolean subscribed;

    /**
     * Each HandlerThread is started before getLooper is called, because a looper exists only once
     * its thread runs.
     */
    ACDeviceLocalManager() {
        HandlerThread ht = new HandlerThread(TAG);
        ht.start();
        handler = new Handler(ht.getLooper());

        HandlerThread receiveHT = new HandlerThread("ReceiveLocalData");
        receiveHT.start();
        receiveDataHandler = new Handler(receiveHT.getLooper());
    }

    void sendToDevice(final String physicalDeviceId, final ACDeviceMsg deviceMsg, final int timeout_ms,
                      final PayloadCallback<ACDeviceMsg> callback) {

        // Callers get results through this wrapper, which ties each outcome to a LAN ControlEvent
        // for this device and message.
        final PayloadEventCallback<ACDeviceMsg> callbackWrapper = new PayloadEventCallback<ACDeviceMsg>(
                new ControlEvent("LAN", null, physicalDeviceId, deviceMsg), callback);

        // Fails at once without Wi-Fi, because every transport below needs the local network.
        if (!ACUtils.isWifiConnected()) {
            callbackWrapper.error(new ACException(ACException.NO_WIFI_CONNECTED, "no wifi connected"));
            return;
        }

        final LocalMessage localMessage = new LocalMessage(deviceMsg.getCode(), deviceMsg.getContent());
        // Only devices already found by discovery or by pushed reports can be reached; the first
        // entry with a matching id is used, and the return after it means one send at most per
        // call.
        for (final ACDeviceFind deviceFind : ACConstant.deviceFinds) {
            if (!deviceFind.getPhysicalDeviceId().equals(physicalDeviceId)) {
                continue;
            }

            try {
                ACDeviceSecurityMode deviceSecurityMode;
                // A stored mode of -1 defers to the message's own security mode; any other value
                // is an index into ACDeviceSecurityMode, so 0 selects its first constant.
                if (deviceFind.getSecurityMode() == -1) {
                    deviceSecurityMode = deviceMsg.getSecurityMode();
                } else {
                    deviceSecurityMode = ACDeviceSecurityMode.values()[deviceFind.getSecurityMode()];
                }
                // The AES key depends on both device and mode; an ACException from this lookup is
                // caught below and reported before any send starts.
                String key = ((ACBindManager) AC.bindMgr()).getAESKey(deviceFind.getPhysicalDeviceId(), deviceSecurityMode);

                send(deviceFind, key, localMessage, timeout_ms, new PayloadCallback<LocalMessage>() {
                    @Override
                    public void success(LocalMessage response) {
                        // The device's reply is turned back into an ACDeviceMsg with the code and
                        // payload it carried.
                        callbackWrapper.success(new ACDeviceMsg(response.msgCode, response.payload));
                    }

                    @Override
                    public void error(ACException error) {
                        callbackWrapper.error(error);
                    }
                });
            } catch (final ACException e) {
                callback.error(e);
            }
            return;
        }

        // Reached only when no entry in deviceFinds has this id, for example before any discovery
        // has run.
        callbackWrapper.error(new ACException(ACException.ENTRY_EMPTY,
                "physicalDeviceId[" + physicalDeviceId + "] not found on local network"));
    }

    /**
     * Runs the transport on a new thread so the caller returns at once; lanMode 0 is TCP, 1 is UDP
     * with the reply expected on MOBILE__UC_SECURE_RECEIVER, and 2 is HTTP.
     */
    private void send(final ACDeviceFind deviceFind, final String key, final LocalMessage localMessage,
                      final int timeout_ms, final PayloadCallback<LocalMessage> callback) {
        new Thread() {
            @Override
            public void run() {
                switch (deviceFind.getLanMode()) {
                    case 0:
                        sendDeviceByTcp(deviceFind.getIp(), localMessage, key, timeout_ms, callback);
                        break;
                    case 1:
                        sendDeviceByUdp(deviceFind.getIp(), localMessage, key,
                                timeout_ms, MOBILE__UC_SECURE_RECEIVER, callback);
                        break;
                    case 2:
                        sendDeviceByHttp(deviceFind.getIp(), localMessage, key, timeout_ms, callback);
                        break;
                    default:
                        break;
                }
            }
        }.start();
    }

    void findDevice(final int timeout_ms, final int interval_ms, final PayloadCallback<List<ACDeviceFind>> callback) {
        // For example, a 1000 ms timeout with a 600 ms interval throws, while 2000 with 500
        // passes.
        if (timeout_ms < interval_ms * 2) {
            throw new IllegalArgumentException("Timeout should be twice bigger than interval");
        }

        // Cancels any running find first, because ableFind holds only one search.
        stopFind();

        // Collects every reply; HashSet keeps one copy of each device as ACDeviceFind equality
        // defines it.
        final Set<ACDeviceFind> deviceSet = new HashSet<>();
        ableFind = new AbleFind(timeout_ms, interval_ms, new Receiver<ACDeviceFind>() {
            @Override
            public void onReceive(ACDeviceFind localDevice) {
                deviceSet.add(localDevice);
            }
        });
        // Each find ends only itself: a newer find started meanwhile keeps running.
        final AbleFind find = ableFind;
        // Success and error end the same way: deviceFinds is replaced by what was collected and
        // the caller gets success, so a failed search still yields a list, possibly empty.
        ableFind.execute(new VoidCallback() {
            @Override
            public void success() {
                find.cancel();

                ACConstant.deviceFinds.clear();
                ACConstant.deviceFinds.addAll(deviceSet);
                callback.success(new ArrayList<>(deviceSet));
            }

            @Override
            public void error(ACException error) {
                find.cancel();

                ACConstant.deviceFinds.clear();
                ACConstant.deviceFinds.addAll(deviceSet);
                callback.success(new ArrayList<>(deviceSet));
            }
        });
    }

    /**
     * Unlike findDevice, this does not check the timeout against the interval.
     */
    void findLinkingDevice(final int timeout_ms, final int interval_ms, final PayloadCallback<ACDeviceFind> callback) {
        stopFind();

        ableFind = new AbleLinkingFind(timeout_ms, interval_ms, new Receiver<ACDeviceFind>() {
            @Override
            public void onReceive(ACDeviceFind localDevice) {
                // The first device reported ends the search and is delivered at once.
                stopFind();
                callback.success(localDevice);
            }
        });
        // Each find ends only itself: a newer find started meanwhile keeps running.
        final AbleFind find = ableFind;
        ableFind.execute(new VoidCallback() {
            @Override
            public void success() {
                find.cancel();
            }

            @Override
            public void error(ACException error) {
                // Only an error from the search reaches the caller.
                find.cancel();
                callback.error(error);
            }
        });
    }


    /**
     * The search in progress, replaced by each new find; stopFind cancels whichever one is
     * current.
     */
    private AbleFind ableFind;

    void stopFind() {
        if (ableFind != null) {
            ableFind.cancel();
        }
    }

    public void getWifiFromAP(final int timeout_ms, final PayloadCallback<List<ACWifiInfo>> callback) {
        new Thread() {
            @Override
            public void run() {
                // Sent with a null key to the broadcast address, so sendDeviceByUdp accepts a
                // reply from whichever host answers first.
                sendDeviceByUdp(LocalUtils.HOST_BROADCAST, new LocalMessage(REQUEST_GET_WIFI, null), null,
                        timeout_ms, MOBILE__UC_SECURE_RECEIVER, new PayloadCallback<LocalMessage>() {
                            @Override
                            public void success(LocalMessage localMessage) {
                                if (localMessage.msgCode != REQUEST_GET_WIFI || localMessage.payload == null) {
                                    callback.error(new ACException(ACException.INTERNAL_ERROR, "Unknown response from AP"));
                                    return;
                                }

                                ByteBuffer buffer = ByteBuffer.wrap(localMessage.payload);
                                List<ACWifiInfo> list = new ArrayList<>();
                                try {
                                    // The payload is a count byte followed by entries of length
                                    // byte, RSSI byte and SSID bytes; for example, 01 04 3C plus
                                    // four bytes gives one network with an RSSI of 60 and a
                                    // four-byte SSID.
                                    int count = buffer.get() & 0xFF;
                                    for (int i = 0; i < count; i++) {
                                        int len = (buffer.get() & 0xFF);
                                        int rssi = (buffer.get() & 0xFF);
                                        byte[] ssidBytes = new byte[len];
                                        buffer.get(ssidBytes);
                                        // Uses the platform default charset; trim strips leading
                                        // and trailing characters at or below a space, such as
                                        // zero padding.
                                        String ssid = new String(ssidBytes).trim();
                                        list.add(new ACWifiInfo(ssid, rssi));
                                    }
                                } catch (BufferUnderflowException e) {
                                    callback.error(new ACException(ACException.INTERNAL_ERROR, "Unknown response from AP"));
                                    return;
                                }

                                callback.success(list);
                            }

                            @Override
                            public void error(ACException error) {
                                callback.error(error);
                            }
                        });
            }
        }.start();

    }

    public void setWifiToAP(final String ssid, final String pwd, final int timeout_ms, final VoidCallback callback) {
        // The frame has a fixed 64 bytes: the SSID sits in bytes 0 to 31 and the password in bytes
        // 32 to 63, and unused bytes stay zero.
        final byte[] bytes = new byte[64];
        final byte[] ssidBytes = ssid.getBytes();
        final byte[] pwdBytes = pwd.getBytes();
        // The limit is counted in encoded bytes, not characters, so a 33-byte SSID or a shorter
        // name whose default-charset encoding exceeds 32 bytes is refused before anything is sent.
        if (ssidBytes.length > 32 || pwdBytes.length > 32) { // the frame holds 32 bytes for each
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "ssid or password longer than 32 bytes"));
            return;
        }
        System.arraycopy(ssidBytes, 0, bytes, 0, ssidBytes.length);
        System.arraycopy(pwdBytes, 0, bytes, 32, pwdBytes.length);

        new Thread() {
            @Override
            public void run() {
                sendDeviceByUdp(LocalUtils.HOST_BROADCAST, new LocalMessage(REQUEST_SET_WIFI, bytes), null,
                        timeout_ms, MOBILE__UC_SECURE_RECEIVER, new PayloadCallback<LocalMessage>() {
                            @Override
                            public void success(LocalMessage localMessage) {
                                byte[] content = localMessage.payload;
                                // Success needs the echoed code, at least four payload bytes and a
                                // first byte of zero.
                                if (localMessage.msgCode != REQUEST_SET_WIFI || content.length < 4 || content[0] != 0) {
                                    callback.error(new ACException(ACException.INTERNAL_ERROR, "Fail to config device AP"));
                                    return;
                                }
                                callback.success();
                            }

                            @Override
                            public void error(ACException error) {
                                callback.error(error);
                            }
                        });
            }
        }.start();
    }

    private void sendDeviceByTcp(String host, LocalMessage message, String key, int timeout_ms,
                                 PayloadCallback<LocalMessage> callback) {

        Socket socket = new Socket();
        try {
            SecuritySession session = new SecuritySession(key);

            // TCP devices listen on fixed port 9689.
            InetSocketAddress address = new InetSocketAddress(host, 9689);
            // The same timeout bounds both connecting and each blocking read of the reply.
            socket.connect(address, timeout_ms);
            socket.setSoTimeout(timeout_ms);

            byte[] data = session.encrypt(message);
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(data);
            outputStream.flush();

            InputStream inputStream = socket.getInputStream();
            // The session reads the encrypted reply directly from the stream, so exactly one
            // response is read per connection.
            LocalMessage msg = session.decrypt(inputStream);
            callback.success(msg);
        } catch (IOException | GeneralSecurityException e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e));
        } catch (ACException e) {
            callback.error(e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the calling thread for up to timeout_ms; it asks each listed device for its status
     * and records the first payload byte as its link quality.
     */
    public void getLocalDeviceWifiLinkQuality(final List<ACDeviceFind> deviceFindList, final int timeout_ms, final
    PayloadCallback<List<ACDeviceFind>> callback) {


        DatagramSocket datagramSocket = null;
        Map<String, ACDeviceFind> devicesByIp = new HashMap<>();
        List<ACDeviceFind> devicesWithQuality = new ArrayList<>();
        // A null or empty list is an error, not an empty success.
        if (deviceFindList == null || deviceFindList.size() == 0) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, "no localDevice"));
            return;
        }
        try {
            SecuritySession session = new SecuritySession(null);
            // The socket is created unbound so address reuse can be enabled before bind, letting
            // the status port be rebound while an earlier socket still holds it.
            datagramSocket = new DatagramSocket(null);
            datagramSocket.setReuseAddress(true);
            datagramSocket.bind(new InetSocketAddress(MOBILE__STATUS_RECEIVER));
            // Reads wait at most one second, so the loop rechecks the overall deadline even if
            // timeout_ms is longer.
            datagramSocket.setSoTimeout(Math.min(1000, timeout_ms));
            LocalMessage request = new LocalMessage(REQUEST_DEVICE_STATUS, null);
            // One request, encrypted with a null key, is built once and sent to every device's
            // address.
            byte[] data = session.encrypt(request);
            for (ACDeviceFind localDevice : deviceFindList) {
                datagramSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(localDevice.getIp()),
                        DEVICE__UC_SECURE_RECEIVER));
            }
            byte[] received = new byte[30720];
            DatagramPacket receivedPacket = new DatagramPacket(received, received.length);
            long curTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - curTime) < timeout_ms) {
                try {
                    datagramSocket.receive(receivedPacket);
                    // Copies only the received length, because the 30720-byte buffer is larger
                    // than any normal reply.
                    byte[] inBuffer = ByteBuffer.allocate(receivedPacket.getLength())
                            .put(receivedPacket.getData(), 0, receivedPacket.getLength()).array();
                    LocalMessage msg = session.decrypt(inBuffer);
                    ByteBuffer buffer = ByteBuffer.wrap(msg.payload);
                    // The link quality is an unsigned byte from 0 to 255.
                    int linkQuality = (buffer.get() & 0xFF);
                    String deviceIp = receivedPacket.getAddress().getHostAddress();
                    // Matched by sender IP; every list entry with that IP gets the value, but the
                    // map keeps one entry per IP.
                    for (int i = 0; i < deviceFindList.size(); i++) {
                        if (deviceIp.equals(deviceFindList.get(i).getIp())) {
                            ACDeviceFind deviceFind = deviceFindList.get(i);
                            deviceFind.setLinkQuality(linkQuality);
                            devicesByIp.put(deviceIp, deviceFindList.get(i));
                        }
                    }

                    // Ends early once every list entry's IP has answered; if two entries share an
                    // IP, the map never reaches the list size and the loop runs to the deadline.
                    if (devicesByIp.size() == deviceFindList.size()) {
                        for (Map.Entry<String, ACDeviceFind> entry : devicesByIp.entrySet()) {
                            devicesWithQuality.add(entry.getValue());
                        }
                        callback.success(devicesWithQuality);
                        return;
                    }
                } catch (SocketTimeoutException | GeneralSecurityException | BufferUnderflowException
                        | IndexOutOfBoundsException e) {
                } catch (ACException e) {
                    e.printStackTrace();
                }
            }

            // At the deadline, the devices that did answer are reported as a success, and this
            // list may be empty.
            for (Map.Entry<String, ACDeviceFind> entry : devicesByIp.entrySet()) {
                devicesWithQuality.add(entry.getValue());
            }
            callback.success(devicesWithQuality);

        } catch (IOException | GeneralSecurityException e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e));
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    /**
     * Sends one request and waits for the first decryptable reply until timeout_ms; the reply must
     * arrive on the local port receiver.
     */
    void sendDeviceByUdp(String host, LocalMessage request, String key, int timeout_ms, int receiver,
                         PayloadCallback<LocalMessage> callback) {

        DatagramSocket datagramSocket = null;

        try {
            SecuritySession session = new SecuritySession(key);

            datagramSocket = new DatagramSocket(null);
            datagramSocket.setReuseAddress(true);
            // The local port is fixed so the device knows where to reply; reuse is enabled so
            // back-to-back calls can bind it again.
            datagramSocket.bind(new InetSocketAddress(receiver));
            datagramSocket.setSoTimeout(Math.min(1000, timeout_ms));

            byte[] data = session.encrypt(request);
            // Requests always go to DEVICE__UC_SECURE_RECEIVER on the target host.
            datagramSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host),
                    DEVICE__UC_SECURE_RECEIVER));

            byte[] received = new byte[30720];
            DatagramPacket receivedPacket = new DatagramPacket(received, received.length);
            long cur = System.currentTimeMillis();
            while ((System.currentTimeMillis() - cur) < timeout_ms) {
                try {
                    datagramSocket.receive(receivedPacket);
                    byte[] inBuffer = ByteBuffer.allocate(receivedPacket.getLength())
                            .put(receivedPacket.getData(), 0, receivedPacket.getLength()).array();
                    LocalMessage msg = session.decrypt(inBuffer);

                    String remoteHost = receivedPacket.getAddress().getHostAddress();
                    // A broadcast request accepts a reply from any host; a unicast one ignores
                    // replies from other addresses and keeps waiting.
                    if (LocalUtils.HOST_BROADCAST.equals(host) || host.equals(remoteHost)) {
                        callback.success(msg);
                        return;
                    }
                } catch (SocketTimeoutException | GeneralSecurityException | BufferUnderflowException
                        | IndexOutOfBoundsException e) {

                } catch (ACException e) {
                    e.printStackTrace();
                }
            }

            // Reached when no accepted reply arrived in time, including when every packet failed
            // to decrypt.
            callback.error(new ACException(ACException.INTERNAL_ERROR, "Local response timeout"));
        } catch (IOException | GeneralSecurityException e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e));
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    private void sendDeviceByHttp(String host, LocalMessage message, String key, int timeout_ms,
                                  PayloadCallback<LocalMessage> callback) {
        HttpURLConnection conn = null;
        try {
            HttpSecuritySession session = new HttpSecuritySession(key);

            byte[] data = session.encrypt(message);
            // HTTP devices take the encrypted request at a fixed port and path.
            String requestUrl = "http://" + host + ":9200/appGetLanData";
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout_ms);
            conn.setReadTimeout(timeout_ms);
            // Enabling output makes HttpURLConnection send a POST with the encrypted body.
            conn.setDoOutput(true);
            conn.connect();

            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();

            int code = conn.getResponseCode();
            // Any status other than 200 is reported with the HTTP code as the error code.
            if (code != HttpURLConnection.HTTP_OK) {
                callback.error(new ACException(code, "Http error"));
                return;
            }
            // Read to the end: the reply may come in pieces, or chunked without a length.
            InputStream inputStream = conn.getInputStream();
            byte[] bytes = ACUtils.inToBytes(inputStream);
            inputStream.close();

            LocalMessage msg = session.decrypt(bytes);
            callback.success(msg);
        } catch (ACException e) {
            callback.error(e);
        } catch (IOException | GeneralSecurityException e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Registering the first receiver starts the receive loop, subscribe broadcasts and staleness
     * watch; later registrations only add to the list.
     */
    public void registerLocalDataReceiver(AC.LocalDataReceiver dataReceiver) {
        dataReceivers.add(dataReceiver);

        if (!subscribed) {
            subscribed = true;
            receiveDataHandler.post(receiveDataTask);
            handler.post(subscribeTask);
            handler.post(watchTask);
        }
    }

    public void unregisterLocalDataReceiver(AC.LocalDataReceiver dataReceiver) {
        dataReceivers.remove(dataReceiver);

        // With no receivers left, the loops stop on their next check and all tracked devices are
        // forgotten without observer calls.
        if (dataReceivers.size() == 0) {
            subscribed = false;
            deviceWatchers.clear();
        }
    }

    /**
     * Handles devices that went silent: each one is untracked, its first matching entry in
     * deviceFinds is removed so sendToDevice no longer finds it, and observers are told it is
     * gone.
     */
    private void removeDevices(List<LocalDeviceWatcher> deviceWatchersRemoved) {
        for (LocalDeviceWatcher localdeviceWatcher : deviceWatchersRemoved) {
            deviceWatchers.remove(localdeviceWatcher);
            for (int i = 0; i < ACConstant.deviceFinds.size(); i++) {
                String deviceFindPhysicalDeviceId = ACConstant.deviceFinds.get(i).getPhysicalDeviceId();
                if (deviceFindPhysicalDeviceId.equals(localdeviceWatcher.device.getPhysicalDeviceId())) {
                    ACConstant.deviceFinds.remove(i);
                    break;
                }
            }
            for (AC.LocalDeviceObserver localDeviceObserver : deviceObservers) {
                localDeviceObserver.onDeviceChanged(localdeviceWatcher.device, false);
            }
        }
    }

    /**
     * Called from the receive loop for each report: it refreshes the device's IP in deviceFinds or
     * adds it there, then refreshes or creates its watcher.
     */
    private void updateDevices(ACDeviceFind localDevice) {
        boolean updated = false;
        // Every entry with the same id takes the new IP, so a device that changed address stays
        // reachable.
        for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
            if (deviceFind.getPhysicalDeviceId().equals(localDevice.getPhysicalDeviceId())) {
                deviceFind.setIp(localDevice.getIp());
                updated = true;
            }
        }

        if (!updated) {
            ACConstant.deviceFinds.add(localDevice);
        }

        // deviceFinds is kept current even when not subscribed; watchers and observer calls happen
        // only while subscribed.
        if (!subscribed) {
            return;
        }

        // A known device only has its report time refreshed, so observers hear nothing.
        for (LocalDeviceWatcher deviceWatcher : deviceWatchers) {
            if (deviceWatcher.device.getPhysicalDeviceId().equals(localDevice.getPhysicalDeviceId())) {
                deviceWatcher.update(localDevice);
                return;
            }
        }

        // A device seen for the first time is tracked and every observer is told it appeared.
        deviceWatchers.add(new LocalDeviceWatcher(localDevice));
        for (AC.LocalDeviceObserver deviceObserver : deviceObservers) {
            deviceObserver.onDeviceChanged(localDevice, true);
        }
    }

    /**
     * Tracks one reporting device and when it last reported; watchTask compares that time with the
     * clock to find silent devices.
     */
    private class LocalDeviceWatcher {
        public ACDeviceFind device;
        private long lastRecord;

        public LocalDeviceWatcher(ACDeviceFind device) {
            update(device);
        }

        public void update(ACDeviceFind device) {
            this.device = device;
            lastRecord = System.currentTimeMillis();
        }
    }

    private Runnable subscribeTask = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first keeps only one run queued, since watchTask can post
            // this task too.
            handler.removeCallbacks(this);
            if (!subscribed) {
                return;
            }

            DatagramSocket datagramSocket = null;
            try {
                // The major domain id is cut to 16 bits for the payload.
                int majorId = (int) AC.majorDomainId;

                // Eight big-endian bytes as four shorts: domain id, the value 2, report duration
                // in seconds (60) and timeout in seconds (2).
                byte[] payload = ByteBuffer.allocate(8)
                        .putShort((short) majorId)
                        .putShort((short) 2)
                        .putShort((short) (TimeUnit.MILLISECONDS.toSeconds(DEVICE_REPORT_DURATION_MS)))
                        .putShort((short) (TimeUnit.MILLISECONDS.toSeconds(DEFAULT_TIMEOUT_MS)))
                        .array();

                LocalMessage subscribe = new LocalMessage(REQUEST_SUBSCRIBE_DEVICE, payload);
                byte[] outBuffer = subscribe.toBytes();

                // Sent unencrypted as a broadcast to DEVICE__BC_PLAIN_RECEIVER.
                DatagramPacket packet = LocalUtils.formatBroadcast(outBuffer, DEVICE__BC_PLAIN_RECEIVER);

                datagramSocket = new DatagramSocket(null);
                datagramSocket.send(packet);
            } catch (IOException e) {
            } finally {
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
            }

            // Reschedules on every run, every five seconds, until subscribed is cleared.
            handler.postDelayed(this, SUBSCRIBE_INTERVAL_MS);
        }
    };

    private Runnable watchTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);

            if (!subscribed) {
                return;
            }

            boolean sendSubscribe = false;
            List<LocalDeviceWatcher> deviceWatchersRemoved = new ArrayList<>();
            for (LocalDeviceWatcher localDeviceWatcher : deviceWatchers) {
                // For example, a device last heard 7 s ago triggers a resubscribe, and one heard
                // 11 s ago is removed.
                long diff = System.currentTimeMillis() - localDeviceWatcher.lastRecord;
                if (diff > SUBSCRIBE_INTERVAL_MS * 2) {
                    deviceWatchersRemoved.add(localDeviceWatcher);
                } else if (diff > SUBSCRIBE_INTERVAL_MS) {
                    sendSubscribe = true;
                }
            }

            if (deviceWatchersRemoved.size() > 0) {
                removeDevices(deviceWatchersRemoved);
            }

            // A resubscribe is posted at once, not left for the next five-second run.
            if (sendSubscribe) {
                handler.post(subscribeTask);
            }

            handler.postDelayed(this, SUBSCRIBE_INTERVAL_MS);
        }
    };

    /**
     * Runs until subscribed is cleared: each pushed report is decrypted, its sender's identity
     * updated, and its data handed to every receiver.
     */
    private Runnable receiveDataTask = new Runnable() {
        @Override
        public void run() {
            DatagramSocket datagramSocket = null;
            try {
                datagramSocket = new DatagramSocket(MOBILE__BC_SECURE_RECEIVER);
                // The one-second timeout lets the loop see subscribed turn false within about a
                // second.
                datagramSocket.setSoTimeout(1000);

                // Datagrams longer than 512 bytes are cut to this buffer's size.
                byte[] received = new byte[512];
                DatagramPacket packet = new DatagramPacket(received, received.length);

                while (subscribed) {
                    try {
                        datagramSocket.receive(packet);

                        byte[] buffer = ByteBuffer.allocate(packet.getLength())
                                .put(packet.getData(), 0, packet.getLength()).array();

                        // Reports are decrypted with a null key through SecuritySession's static
                        // decrypt.
                        LocalMessage data = SecuritySession.decrypt(buffer, null);

                        // Only message codes of 200 and above carry device data; lower codes are
                        // skipped.
                        if (data.msgCode < 200) {
                            continue;
                        }

                        // The payload starts with device info of 16 bytes plus the length held in
                        // byte 15; a shorter payload is skipped before any read can fail.
                        if (data.payload == null || data.payload.length < 16
                                || data.payload.length < 16 + (data.payload[15] & 0xFF)) {
                            continue;
                        }

                        ByteBuffer byteBuffer = ByteBuffer.wrap(data.payload);
                        // For example, if byte 15 is 8, the first 24 bytes describe the device and
                        // the remaining bytes form the message content.
                        byte[] deviceInfoBytes = new byte[16 + (data.payload[15] & 0xFF)];
                        byteBuffer.get(deviceInfoBytes);

                        ACDeviceMsg deviceMsg = new ACDeviceMsg(data.msgCode,
                                LocalUtils.iterateBytes(byteBuffer, byteBuffer.remaining()));

                        // A device-info block that cannot be parsed drops the whole report.
                        ACDeviceFind localDevice = AbleFind.parseFindDevice(deviceInfoBytes, data.version);
                        if (localDevice == null) {
                            continue;
                        }

                        // Updating first means observers learn of a new device before receivers
                        // get its data.
                        updateDevices(localDevice);

                        for (AC.LocalDataReceiver receiver : dataReceivers) {
                            receiver.onDataReceive(localDevice.getSubDomainId(), localDevice.getPhysicalDeviceId(),
                                    deviceMsg);
                        }
                    } catch (SocketTimeoutException e) {
                        // timeout lets the loop check subscribed again
                    } catch (ACException e) {
                        Log.d(TAG, e.getMessage());
                    } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
                        // a packet shorter than its header or length claims is skipped
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
            }
        }
    };

    /**
     * Observers are told when a device starts or stops reporting, and they are called only while
     * data receivers keep the manager subscribed.
     */
    public void registerLocalDeviceObserver(AC.LocalDeviceObserver deviceObserver) {
        deviceObservers.add(deviceObserver);
    }

    public void unregisterLocalDeviceObserver(AC.LocalDeviceObserver deviceObserver) {
        deviceObservers.remove(deviceObserver);
    }
}
