package com.zenlavex.anxinyongdian.mvp.bean;

/**
 * The QQ sign-in's reply: access token, its lifetime in seconds and the user's open id.
 */
public class QQInfo {
    private String access_token;
    private long expires_in;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getOpenid() {
        return openid;
    }
}
