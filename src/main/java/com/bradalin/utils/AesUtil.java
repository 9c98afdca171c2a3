/*
 * Encrypts and decrypts whole byte arrays for the local device link, each public method building a
 * fresh cipher through one helper and finishing in a single doFinal call.
 */
package com.bradalin.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the local device link: AES/ECB/PKCS5Padding with the 16-byte key as given.
 */
public class AesUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        // Wrong key or damaged data usually fails the padding check and throws
        // BadPaddingException.
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException {
        // A new Cipher per call, because Cipher instances hold state and are not thread-safe.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
