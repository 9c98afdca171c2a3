/*
 * Reads fixed-length fields from a ByteBuffer, decodes them as big-endian integers and addresses
 * UDP broadcast packets.
 */
package com.bradalin.utils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class LocalUtils {
    /**
     * 全网段广播地址; a setting (system property ac.broadcastAddress) that runs and tests point at loopback
     */
    public static String HOST_BROADCAST = System.getProperty("ac.broadcastAddress", "255.255.255.255");

    public static byte[] iterateBytes(ByteBuffer buffer, int len) {
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // Advances the buffer position, and fewer than len remaining bytes throws
            // BufferUnderflowException.
            result[i] = buffer.get();
        }
        return result;
    }

    public static long parseLong(byte[] bytes) {
        long result = 0;
        for (byte b : bytes) {
            // Big-endian: {0x01, 0x02} gives 258. Past 8 bytes, the earliest bytes shift out.
            result <<= 8;
            result |= (b & 0xff);
        }
        return result;
    }

    public static DatagramPacket formatBroadcast(byte[] packet, int port) throws UnknownHostException {
        return new DatagramPacket(packet, packet.length, InetAddress.getByName(HOST_BROADCAST), port);
    }
}
