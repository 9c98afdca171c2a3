/*
 * Stand-in for the QQ sign-in SDK (not the vendor's code). No QQ service is reached: login() signs
 * in the QQ account set on this phone (system property "standin.qq.account", default "qquser") and
 * hands back a token made here in a fixed format: an open id of 32 hex digits derived from the app
 * id and the account, a random access token of 32 hex digits and a lifetime of 90 days.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Tencent {
    private static final long EXPIRES_IN = 90L * 24 * 3600;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The QQ account signed in on this phone. */
    public static String account() {
        return System.getProperty("standin.qq.account", "qquser");
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
            reply.put("openid", hex(sha256(token.getAppId() + ":" + account()), 16));
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            reply.put("access_token", hex(random, 16));
            reply.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(reply);
            }
        });
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }
}
