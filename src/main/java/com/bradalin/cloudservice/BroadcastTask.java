/*
 * Sends one LocalMessage as a UDP broadcast again and again on a background thread, until the
 * timeout elapses or cancel is set.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.LocalUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class BroadcastTask {

    private final int interval;
    private final int timeout;
    /**
     * Volatile, so the sending thread sees a cancel() made from another thread.
     */
    private volatile boolean cancel;
    private LocalMessage localMessage;

    public BroadcastTask(int timeout, int interval, LocalMessage localMessage) {
        this.interval = interval;
        this.timeout = timeout;
        this.localMessage = localMessage;
    }

    public void execute(final BaseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                int time = 0;
                DatagramSocket datagramSocket = null;
                try {
                    DatagramPacket udpPacket = LocalUtils.formatBroadcast(localMessage.toBytes(), ACDeviceLocalManager.DEVICE__BC_PLAIN_RECEIVER);
                    datagramSocket = new DatagramSocket(null);
                    // The packet is sent before any check, so at least one goes out even if
                    // already cancelled. Time is counted in whole intervals: timeout 2000 with
                    // interval 500 sends 4 packets, breaking when time reaches 2000.
                    while (true) {
                        datagramSocket.send(udpPacket);
                        Thread.sleep(interval);
                        time += interval;
                        if (time >= timeout || cancel) break;
                    }
                } catch (IOException | InterruptedException e) {
                    // Only failures reach the callback; a normal end reports nothing here.
                    callback.error(new ACException(ACException.INTERNAL_ERROR, e));
                } finally {
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }
            }
        }.start();
    }

    public void cancel() {
        cancel = true;
    }
}
