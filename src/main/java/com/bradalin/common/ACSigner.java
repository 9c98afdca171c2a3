package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing. The string to sign joins the user id, timestamp, timeout and nonce with the
 * stored access token (or refresh token, for the token refresh); the signature is the lowercase
 * hex SHA-1 of that string, so only a holder of the token can make it.
 */
public class ACSigner {

    public static String genSignString(long timestamp, long timeout, String nonce) {
        return signString(timestamp, timeout, nonce, ACConfiguration.KEY_TOKEN);
    }

    public static String genRefreshSignString(long timestamp, long timeout, String nonce) {
        return signString(timestamp, timeout, nonce, ACConfiguration.KEY_REFRESH_TOKEN);
    }

    public static String genSignature(String stringToSign) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(stringToSign.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String signString(long timestamp, long timeout, String nonce, String tokenKey) {
        long userId = PreferencesUtils.getLong(AC.context, ACConfiguration.KEY_USERID, 0L);
        return userId + "\n" + timestamp + "\n" + timeout + "\n" + nonce + "\n"
                + PreferencesUtils.getString(AC.context, tokenKey);
    }
}
