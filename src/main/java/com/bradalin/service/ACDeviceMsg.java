package com.bradalin.service;

/**
 * A message to or from a device: a message code and its raw content.
 */
public class ACDeviceMsg {
    private final int code;
    private final byte[] content;
    private String description;
    private ACDeviceSecurityMode securityMode = ACDeviceSecurityMode.NO_ENCRYPTED;

    public ACDeviceMsg(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() { return code; }

    public byte[] getContent() { return content; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    /**
     * Used on the local link when the device does not report its own mode.
     */
    public ACDeviceSecurityMode getSecurityMode() { return securityMode; }

    public void setSecurityMode(ACDeviceSecurityMode securityMode) { this.securityMode = securityMode; }
}
