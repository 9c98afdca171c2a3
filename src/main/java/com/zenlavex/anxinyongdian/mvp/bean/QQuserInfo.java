package com.zenlavex.anxinyongdian.mvp.bean;

/**
 * The QQ user's public info: nickname and the address of the small avatar.
 */
public class QQuserInfo {
    private String nickname;
    private String figureurl_qq_1;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_1() {
        return figureurl_qq_1;
    }
}
