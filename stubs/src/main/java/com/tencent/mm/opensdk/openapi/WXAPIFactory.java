/*
 * Stand-in for the WeChat open SDK (not the vendor's code). No WeChat service is reached: a sign-in
 * takes the WeChat account set on this phone (system property "standin.wx.account", default
 * "wxuser") and hands back a token made here in a fixed format: an open id "o" + 27 hex digits
 * derived from the app id and the account, a random access token of 32 hex digits, 7200 seconds.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public void sendAuth(String scope, final IWXAPIEventHandler handler) {
                String account = System.getProperty("standin.wx.account", "wxuser");
                final JSONObject token = new JSONObject();
                final JSONObject user = new JSONObject();
                try {
                    String openId = "o" + hex(sha256(appId + ":" + account)).substring(0, 27);
                    byte[] random = new byte[16];
                    new SecureRandom().nextBytes(random);
                    token.put("access_token", hex(random));
                    token.put("expires_in", 7200);
                    token.put("openid", openId);
                    user.put("openid", openId);
                    user.put("nickname", account);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResp(token.toString(), user.toString());
                    }
                });
            }
        };
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
