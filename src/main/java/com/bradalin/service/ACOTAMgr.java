/*
 * Declares the asynchronous steps of a firmware update: checkUpdate asks whether one is due, while
 * confirmUpdate and otaMediaDone report to the service, each answering through a callback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * Device firmware updates.
 */
public interface ACOTAMgr {
    void checkUpdate(String subDomain, ACOTACheckInfo checkInfo, PayloadCallback<ACOTAUpgradeInfo> callback);

    void confirmUpdate(String subDomain, long deviceId, String targetVersion, int otaType, VoidCallback callback);

    void otaMediaDone(String subDomain, String physicalDeviceId, String currentVersion, String targetVersion,
                      VoidCallback callback);
}
