/*
 * Discovers devices on the local network by running a broadcast sender and a UDP listener, each on
 * its own thread, over the same time window. The broadcast carries a find-device request whose
 * payload holds the configured major domain id. The listener passes every received LocalMessage
 * back to onReceive, which keeps only find-device responses, parses them and forwards valid
 * devices to the receiver. execute starts both tasks and cancel stops both.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.Receiver;
import com.bradalin.utils.LocalUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class AbleFind implements Receiver<LocalMessage> {

    private final ListenTask listenTask;
    private final BroadcastTask broadcastTask;
    protected final Receiver<ACDeviceFind> receiver;

    public AbleFind(int timeout_ms, int interval_ms, Receiver<ACDeviceFind> receiver) {
        listenTask = new ListenTask(timeout_ms, interval_ms, this);
        //the first 6 bytes of the device search payload carry the major domainId.
        byte[] payload = ByteBuffer.allocate(8).putLong(AC.majorDomainId << 16).array();
        LocalMessage localMessage = new LocalMessage(ACDeviceLocalManager.REQUEST_FIND_DEVICE, payload);
        broadcastTask = new BroadcastTask(timeout_ms, interval_ms, localMessage);
        this.receiver = receiver;
    }

    /**
     * The payload starts with 4 IP bytes. For version 1 it then holds a 16-byte physical id, a
     * 6-byte major domain and a 2-byte sub domain. Other versions put the two domains first and
     * take every remaining byte as the physical id. Returns null when the major domain fails
     * isValid.
     */
    static ACDeviceFind parseFindDevice(byte[] deviceInfo, byte version) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(deviceInfo);
        byte[] addr = LocalUtils.iterateBytes(byteBuffer, 4);
        String ipAddress = "";
        try {
            ipAddress = InetAddress.getByAddress(addr).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        byte[] majorDomain;
        byte[] subDomain;
        // These defaults remain for every version not above 4, since only newer payloads carry the
        // two mode bytes.
        int lanMode = 0;
        int securityMode = -1;
        String physicalDeviceId;
        if (version == 1) {
            physicalDeviceId = new String(LocalUtils.iterateBytes(byteBuffer, 16));
            majorDomain = LocalUtils.iterateBytes(byteBuffer, 6);
            subDomain = LocalUtils.iterateBytes(byteBuffer, 2);
        } else {
            majorDomain = LocalUtils.iterateBytes(byteBuffer, 6);
            subDomain = LocalUtils.iterateBytes(byteBuffer, 2);
            //newer versions carry lan mode, security mode and two skipped bytes before the physical id
            if (version > 4) {
                lanMode = byteBuffer.get();
                securityMode = byteBuffer.get();
                byteBuffer.get();
                byteBuffer.get();
            }
            physicalDeviceId = new String(LocalUtils.iterateBytes(byteBuffer, byteBuffer.remaining()));
        }

        long majorDomainId = LocalUtils.parseLong(majorDomain);
        long subDomainId = LocalUtils.parseLong(subDomain);
        return isValid(majorDomainId) ? new ACDeviceFind(subDomainId, ipAddress, physicalDeviceId, lanMode, securityMode) : null;
    }

    /**
     * Accepts 0 as well as the configured major domain id, so a device reporting 0 passes under
     * any configured domain.
     */
    static boolean isValid(long mainDomainId) {
        return (0 == mainDomainId || mainDomainId == AC.majorDomainId);
    }

    /**
     * The same callback goes to both tasks. It can therefore get an error from the broadcast
     * thread and later the listener's own result.
     */
    public void execute(VoidCallback callback) {
        listenTask.execute(callback);
        broadcastTask.execute(callback);
    }

    @Override
    public void onReceive(LocalMessage message) {
        if (message.msgCode == ACDeviceLocalManager.RESPONSE_FIND_DEVICE) {
            ACDeviceFind localDevice = parseFindDevice(message.payload, message.version);
            if (localDevice != null) {
                if (receiver != null) {
                    receiver.onReceive(localDevice);
                }
            }
        }
    }

    public void cancel() {
        listenTask.cancel();
        broadcastTask.cancel();
    }
}
