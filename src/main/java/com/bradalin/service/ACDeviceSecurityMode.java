package com.bradalin.service;

/**
 * Encryption of the local link to a device; the ordinal is the mode byte the device reports.
 */
public enum ACDeviceSecurityMode {
    NO_ENCRYPTED,
    STATIC_ENCRYPTED,
    DYNAMIC_ENCRYPTED
}
