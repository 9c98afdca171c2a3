/*
 * Frames local messages for sending and checks them when they come back. A 4-byte header (version
 * byte 1, message code, CRC-16 of the payload) precedes the payload, and the whole frame is
 * AES-encrypted when a key is set.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.AesUtil;
import com.bradalin.utils.Crc16Util;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

class HttpSecuritySession {

    /**
     * A null key turns off encryption in both directions.
     */
    private final String aesKey;

    public HttpSecuritySession(String aesKey) {
        this.aesKey = aesKey;
    }

    public byte[] encrypt(LocalMessage localMessage) throws GeneralSecurityException {
        byte[] content = localMessage.payload;
        // The CRC covers only the payload, and the message code is cast to one byte. A 10-byte
        // payload gives a 14-byte frame.
        byte[] plainFrame = ByteBuffer.allocate(content.length + 4).put((byte) 1).put((byte) localMessage.msgCode)
                .putShort((short) Crc16Util.GetCrc16(content, content.length)).put(content).array();
        if (aesKey != null) {
            return AesUtil.encrypt(plainFrame, aesKey.getBytes());
        }
        return plainFrame;
    }

    public LocalMessage decrypt(byte[] response) throws GeneralSecurityException, ACException {
        if (aesKey != null) {
            response = AesUtil.decrypt(response, aesKey.getBytes());
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(response);
        byteBuffer.get();//security_version
        byte msgCode = byteBuffer.get();
        int crcValue = byteBuffer.getShort() & 0xFFFF;
        // The payload is everything after the 4-byte header. If its CRC differs from the header
        // value, an ACException is thrown instead of a message being returned.
        byte[] payload = ByteBuffer.allocate(response.length - 4).put(response, 4, response.length - 4).array();
        if (Crc16Util.GetCrc16(payload, payload.length) != crcValue) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message fail CRC check");
        }
        // Masking restores the unsigned code, so a byte of -1 becomes 255.
        return new LocalMessage(msgCode & 0xFF, payload);
    }
}
