/*
 * Listens for local UDP packets on a background thread for a fixed time and passes each
 * well-formed packet to the listener as a LocalMessage. When listening ends, the callback is told
 * how it ended.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.Receiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

class ListenTask {

    private final int timeout_ms, interval_ms;
    private final Receiver<LocalMessage> listener;
    /**
     * Volatile, so the listening thread sees a cancel() made from another thread.
     */
    private volatile boolean cancel;

    public ListenTask(int timeout_ms, int interval_ms, Receiver<LocalMessage> listener) {
        this.timeout_ms = timeout_ms;
        this.interval_ms = interval_ms;
        this.listener = listener;
    }

    public void execute(final VoidCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Packets longer than 84 bytes are cut to 84, since DatagramPacket truncates data
                // to its buffer.
                byte[] message = new byte[84];
                DatagramPacket udpPacket = new DatagramPacket(message, message.length);
                DatagramSocket datagramSocket = null;
                IOException failure = null;
                try {
                    datagramSocket = new DatagramSocket(null);
                    // The socket is created unbound because reuse-address has to be set before
                    // bind to take effect.
                    datagramSocket.setReuseAddress(true);
                    datagramSocket.bind(new InetSocketAddress(ACDeviceLocalManager.MOBILE__BC_PLAIN_RECEIVER));
                    // receive blocks at most interval_ms, so the loop rechecks the deadline and
                    // the cancel flag at least that often. It can overrun the timeout by up to one
                    // interval: with timeout 5000 and interval 1000, a receive begun at 4999 ms
                    // may wait until 5999 ms.
                    datagramSocket.setSoTimeout(interval_ms);
                    long startTime = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - startTime < timeout_ms) & !cancel) {
                        try {
                            datagramSocket.receive(udpPacket);
                            // Copies only the bytes actually received, so leftover bytes in the
                            // buffer from a longer earlier packet are not parsed.
                            byte[] packetContent = ByteBuffer.allocate(udpPacket.getLength()).put(udpPacket.getData(), 0, udpPacket.getLength()).array();
                            // Malformed packets (a bad CRC, or fewer bytes than the header or its
                            // length claims) are skipped, like receive timeouts.
                            listener.onReceive(LocalMessage.fromBytes(packetContent));
                        } catch (SocketTimeoutException | ACException | BufferUnderflowException ignored) {
                            //ignore
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A socket error other than a receive timeout ends the loop, and failure keeps
                    // the cause so the callback can report it.
                    failure = e;
                } finally {
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }
                // Finishing by cancel counts as success; running out the full timeout is reported
                // as TIMEOUT, even if devices were found. A socket error that ends the loop early
                // is reported as itself.
                if (cancel) {
                    callback.success();
                } else if (failure != null) {
                    callback.error(new ACException(ACException.INTERNAL_ERROR, failure));
                } else {
                    callback.error(new ACException(ACException.TIMEOUT, "Listen local message timeout"));
                }
            }
        }.start();
    }

    public void cancel() {
        this.cancel = true;
    }
}
