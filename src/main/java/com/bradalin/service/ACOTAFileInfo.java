/*
 * Immutable description of one file of an OTA update: its name, type code, checksum and download
 * URL; ACOTAUpgradeInfo holds a list of these.
 */
package com.bradalin.service;

/**
 * One file of an OTA update.
 */
public class ACOTAFileInfo {
    private final String name;
    private final int type;
    private final int checksum;
    private final String downloadUrl;

    public ACOTAFileInfo(String name, int type, int checksum, String downloadUrl) {
        this.name = name;
        this.type = type;
        this.checksum = checksum;
        this.downloadUrl = downloadUrl;
    }

    public String getName() { return name; }

    public int getType() { return type; }

    public int getChecksum() { return checksum; }

    public String getDownloadUrl() { return downloadUrl; }
}
