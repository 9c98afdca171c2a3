/*
 * Declares asynchronous device registry calls: activating a device within a sub domain, and
 * fetching a device's record by its physical id, each answering through a callback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * Device registry: activation and device records.
 */
public interface ACDeviceMgr {
    void activateDevice(String subDomain, ACDeviceActive deviceActive, VoidCallback callback);

    void getDeviceInfo(String subDomain, String physicalDeviceId, PayloadCallback<ACDevice> callback);
}
