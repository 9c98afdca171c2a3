/*
 * Discovers devices that are currently being linked to the network, rather than every device that
 * answers. For protocol version 4 and below, a device-link response is parsed directly into a
 * device. Newer versions answer with a find-device message, after which a status request is sent
 * by UDP to that device's IP. The device is reported only if the status reply says it is
 * connecting to the cloud and network configuration is in progress.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.Receiver;
import com.bradalin.utils.LocalUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AbleLinkingFind extends AbleFind {

    private static final int PCT_STATE_CONNECT_CLOUD = 0x06;

    /**
     * Shifts the status port per request. Starting at 0, successive values run 1, 2 … 11, then 0,
     * then 1 again.
     */
    private int portOffset;

    public AbleLinkingFind(int timeout_ms, int interval_ms, Receiver<ACDeviceFind> receiver) {
        super(timeout_ms, interval_ms, receiver);
    }

    @Override
    public void onReceive(LocalMessage message) {
        // The parser is picked by version. A link response from a version above 4, or a find
        // response from version 4 or below, is ignored.
        if (message.version <= 4 && message.msgCode == ACDeviceLocalManager.RESPONSE_DEVICE_LINK) {
            ACDeviceFind localDevice = parseLinkDevice(message);
            if (localDevice == null) {
                return;
            }
            if (receiver != null) {
                receiver.onReceive(localDevice);
            }
        } else if (message.version > 4 && message.msgCode == ACDeviceLocalManager.RESPONSE_FIND_DEVICE) {
            final ACDeviceFind localDevice = parseFindDevice(message.payload, message.version);
            if (localDevice == null) {
                return;
            }
            LocalMessage statusRequest = new LocalMessage(ACDeviceLocalManager.REQUEST_DEVICE_STATUS, null);
            // Trace: while the offset is 10 or less it grows by one (10 becomes 11). When it is
            // 11, the test 11 > 10 resets it to 0.
            portOffset = (portOffset > 10) ? 0 : (portOffset + 1);
            AC.deviceLocalManager.sendDeviceByUdp(localDevice.getIp(), statusRequest, null, ACDeviceLocalManager.DEFAULT_TIMEOUT_MS, ACDeviceLocalManager.MOBILE__STATUS_RECEIVER + portOffset,
                    new PayloadCallback<LocalMessage>() {
                        @Override
                        public void success(LocalMessage response) {
                            // The status payload holds a power-on mode byte, a state byte, a
                            // configuring flag (only the value 1 counts as true), 3 skipped bytes
                            // and then the physical id. A payload too short for these reads drops
                            // the device silently.
                            try {
                                ByteBuffer buffer = ByteBuffer.wrap(response.payload);
                                int powerOnMode = buffer.get() & 0xFF;
                                int pctState = buffer.get() & 0xFF;
                                boolean isNetConfiguring = buffer.get() == 1;
                                LocalUtils.iterateBytes(buffer, 3);
                                String physicalId = new String(LocalUtils.iterateBytes(buffer, buffer.remaining()));

                                if (pctState == PCT_STATE_CONNECT_CLOUD && receiver != null && isNetConfiguring) {
                                    receiver.onReceive(localDevice);
                                }
                            } catch (BufferUnderflowException e) {
                                //ignore
                            }
                        }

                        // A failed status request drops the device without notifying the receiver.
                        @Override
                        public void error(ACException ex) {
                            //ignore
                        }
                    });
        }
    }

    /**
     * Link payloads carry no IP: a 6-byte major domain, a 2-byte sub domain, then the physical id.
     * The id is 16 bytes for version 1 and the rest of the buffer otherwise, and the device is
     * reported with address 0.0.0.0.
     */
    private static ACDeviceFind parseLinkDevice(LocalMessage message) {
        ByteBuffer buffer = ByteBuffer.wrap(message.payload);
        long majorDomainId = LocalUtils.parseLong(LocalUtils.iterateBytes(buffer, 6));
        long subDomainId = LocalUtils.parseLong(LocalUtils.iterateBytes(buffer, 2));
        int pIdSize;
        if (message.version == 1) {
            pIdSize = 16;
        } else {
            pIdSize = buffer.remaining();
        }
        String physicalDeviceId = new String(LocalUtils.iterateBytes(buffer, pIdSize));
        return isValid(majorDomainId) ? new ACDeviceFind(subDomainId, "0.0.0.0", physicalDeviceId) : null;
    }
}
