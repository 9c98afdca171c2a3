/*
 * Wraps LocalMessage frames for the wire, optionally AES-encrypting them with a string key.
 * encrypt prefixes the possibly encrypted message bytes with a 4-byte header of 16-bit body
 * length, security type and a reserved zero byte; both decrypt paths read that length, take the
 * body, decrypt it when a key is set, and hand it to LocalMessage.fromBytes.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.AesUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

class SecuritySession {

    public static final byte SECURITY_TYPE_NONE = 0;
    public static final byte SECURITY_TYPE_RSA = 1;
    public static final byte SECURITY_TYPE_AES = 2;
    private final byte reserved = 0;
    private final byte secType;
    private String aesKey;

    public SecuritySession(String aesKey) {
        // A null key means no encryption and type 0; any other key selects type 2.
        this.secType = aesKey != null ? SECURITY_TYPE_AES : SECURITY_TYPE_NONE;
        this.aesKey = aesKey;
    }

    public byte[] encrypt(LocalMessage message) throws GeneralSecurityException {
        byte[] bytes = message.toBytes();
        byte[] encrypted = bytes;
        if(this.aesKey != null) {
            encrypted = AesUtil.encrypt(bytes, this.aesKey.getBytes());
        }

        // With a key set and a 16-byte encrypted body, the frame is 20 bytes beginning 0x00 0x10
        // 0x02 0x00.
        return ByteBuffer.allocate(encrypted.length + 4).putShort((short)encrypted.length).put(this.secType).put(this.reserved).put(encrypted).array();
    }

    public LocalMessage decrypt(byte[] bytes) throws GeneralSecurityException, ACException {
        return decrypt(bytes, aesKey);
    }

    public static LocalMessage decrypt(byte[] bytes, String aesKey) throws GeneralSecurityException, ACException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int length = buffer.getShort() & 0xFFFF;
        // The security-type byte in the frame is not read; whether to decrypt depends only on the
        // key argument.
        byte[] dst = ByteBuffer.allocate(length).put(bytes, 4, length).array();
        byte[] msgData = dst;
        if(aesKey != null) {
            msgData = AesUtil.decrypt(dst, aesKey.getBytes());
        }
        return LocalMessage.fromBytes(msgData);
    }

    public LocalMessage decrypt(InputStream is) throws ACException, GeneralSecurityException, IOException {
        ByteBuffer headerBuf = ByteBuffer.allocate(4);
        // readFully blocks until the whole header and then the whole body have arrived, and throws
        // EOFException if the stream ends first.
        new DataInputStream(is).readFully(headerBuf.array());
        int msgLen = headerBuf.getShort() & 0xFFFF;
        byte[] dst = new byte[msgLen];
        new DataInputStream(is).readFully(dst);
        byte[] decryptData = dst;
        if(aesKey != null) {
            decryptData = AesUtil.decrypt(dst, aesKey.getBytes());
        }
        return LocalMessage.fromBytes(decryptData);
    }
}
