package com.bradalin.service;

/**
 * Third-party sign-in platforms; provider is the name the account service uses. OTHER takes the
 * provider name of a platform not listed here.
 */
public enum ACThirdPlatform {
    QQ("qq"),
    SINA("sina"),
    WEIXIN("weixin"),
    JINGDONG("jingdong"),
    OTHER("other");

    public String provider;

    ACThirdPlatform(String provider) {
        this.provider = provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
