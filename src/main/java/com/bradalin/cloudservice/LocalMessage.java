/*
 * Frames a local device message as an 8-byte header followed by an optional payload, and parses
 * such frames back, checking the payload against a CRC-16 stored in the header. toBytes and
 * fromBytes mirror each other: the header holds version, msgId, the low byte of msgCode and
 * optNum, then a 16-bit payload length and the 16-bit CRC, big-endian as ByteBuffer writes by
 * default.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.Crc16Util;

import java.nio.ByteBuffer;

class LocalMessage {
    public byte msgId;
    public byte optNum;
    public final int msgCode;
    public final byte[] payload;
    public byte version;
    public final int totalMsgCrc;

    private LocalMessage(byte version, int msgCode, byte msgId, byte optNum, byte[] payload) {
        this.version = version;
        this.msgCode = msgCode;
        this.msgId = msgId;
        this.optNum = optNum;
        this.payload = payload;
        // A null payload gets CRC 0 and, in toBytes, length 0, so such a message serializes to the
        // bare 8-byte header.
        this.totalMsgCrc = payload != null ? Crc16Util.GetCrc16(payload, payload.length) : 0;
    }

    public LocalMessage(int msgCode, byte[] payload) {
        this((byte)0, msgCode, (byte)0, (byte)0, payload);
    }

    public byte[] toBytes() {
        int length = this.payload != null ? this.payload.length : 0;
        // Only the low byte of msgCode is written; fromBytes masks it back to 0..255, so msgCode
        // 200 goes out as byte -56 and comes back as 200.
        ByteBuffer buffer = ByteBuffer.allocate(8 + length).put(this.version).put(this.msgId).put((byte)this.msgCode).put(this.optNum).putShort((short)length).putShort((short)this.totalMsgCrc);
        if(this.payload != null) {
            buffer.put(this.payload);
        }

        return buffer.array();
    }

    public static LocalMessage fromBytes(byte[] bytes) throws ACException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        byte version = buffer.get();
        byte msgId = buffer.get();
        int msgCode = buffer.get() & 0xFF;
        byte optNum = buffer.get();
        int length = buffer.getShort() & 0xFFFF;
        int totalCrc = buffer.getShort() & 0xFFFF;
        byte[] payload = new byte[length];
        buffer.get(payload);
        // The CRC covers only the payload, not the header; a mismatch throws an internal-error
        // ACException instead of returning a message.
        if(Crc16Util.GetCrc16(payload, payload.length) != totalCrc) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message fail CRC check");
        } else {
            return new LocalMessage(version, msgCode, msgId, optNum, payload);
        }
    }
}
