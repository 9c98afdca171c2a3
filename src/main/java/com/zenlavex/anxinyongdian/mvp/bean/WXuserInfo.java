package com.zenlavex.anxinyongdian.mvp.bean;

/**
 * The WeChat user's public info: open id, nickname and avatar address.
 */
public class WXuserInfo {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
