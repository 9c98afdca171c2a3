package com.bradalin.service;

/**
 * A third-party account (open id) bound to the user.
 */
public class ACOpenIdInfo {
    private final ACThirdPlatform thirdPlatform;
    private final String openId;

    public ACOpenIdInfo(ACThirdPlatform thirdPlatform, String openId) {
        this.thirdPlatform = thirdPlatform;
        this.openId = openId;
    }

    public ACThirdPlatform getThirdPlatform() { return thirdPlatform; }

    public String getOpenId() { return openId; }
}
