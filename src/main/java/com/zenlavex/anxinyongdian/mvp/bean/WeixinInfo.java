package com.zenlavex.anxinyongdian.mvp.bean;

/**
 * The WeChat sign-in's token reply: access token, its lifetime in seconds and the user's open id.
 */
public class WeixinInfo {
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
