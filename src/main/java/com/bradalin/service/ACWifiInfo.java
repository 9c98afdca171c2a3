package com.bradalin.service;

/**
 * A Wi-Fi network a device in AP mode can see.
 */
public class ACWifiInfo {
    private final String ssid;
    private final int rssi;

    public ACWifiInfo(String ssid, int rssi) {
        this.ssid = ssid;
        this.rssi = rssi;
    }

    public String getSsid() { return ssid; }

    public int getRssi() { return rssi; }
}
