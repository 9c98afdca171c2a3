package com.hiflying.smartlink;

/**
 * Stand-in (HF's SmartLink library is not served): a module that joined the network.
 */
public class SmartLinkedModule {
    private final String ip;
    private final String mac;

    public SmartLinkedModule(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }
}
