package com.bradalin.service;

/**
 * What an OTA check asks about: the device (deviceId 0 = by physical id only), its current
 * version, the OTA type, and the release channel and batch.
 */
public class ACOTACheckInfo {
    private final long deviceId;
    private final String physicalDeviceId;
    private final String version;
    private final int otaType;
    private final String channel;
    private final String batch;

    public ACOTACheckInfo(long deviceId, String physicalDeviceId, String version, int otaType, String channel,
                          String batch) {
        this.deviceId = deviceId;
        this.physicalDeviceId = physicalDeviceId;
        this.version = version;
        this.otaType = otaType;
        this.channel = channel;
        this.batch = batch;
    }

    public long getDeviceId() { return deviceId; }

    public String getPhysicalDeviceId() { return physicalDeviceId; }

    public String getVersion() { return version; }

    public int getOtaType() { return otaType; }

    public String getChannel() { return channel; }

    public String getBatch() { return batch; }
}
