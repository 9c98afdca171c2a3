/*
 * Sends device firmware (OTA) requests to the "zc-ota" service for three operations: checking
 * whether an update exists, confirming a target version, and reporting that a media update
 * finished. Each public method first validates its arguments and checks login through
 * AC.accountMgr(). It then builds an ACMsg for the given subDomain, named after the operation, and
 * hands it to the inherited sendReq. The check call records an OTAEvent through AC.sEventManager
 * on both the failure and the success paths. It also turns the response into an ACOTAUpgradeInfo
 * with a list of file descriptors. The confirm call wraps its callback together with an OTAEvent
 * in a VoidEventCallback, while the media-done call uses the caller's callback unchanged.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACOTACheckInfo;
import com.bradalin.service.ACOTAFileInfo;
import com.bradalin.service.ACOTAMgr;
import com.bradalin.service.ACOTAUpgradeInfo;
import com.bradalin.service.ACObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 设备OTA升级管理器
 */
public class ACOTAManager extends ACBaseManager implements ACOTAMgr {

    public ACOTAManager() {
        // Requests go to the "zc-ota" service with version 1, over the HTTPS router address.
        super("zc-ota", 1, true);
    }

    @Override
    public void checkUpdate(final String subDomain, final ACOTACheckInfo checkInfo, final PayloadCallback<ACOTAUpgradeInfo> callback) {
        // Only error is overridden. The same wrapper receives validation failures and is passed to
        // sendReq, so each failure goes out as an event carrying the caller's device ids and
        // version, with no target version.
        final BaseCallback innerCallback = new BaseCallback() {
            public void error(ACException e) {
                OTAEvent event = new OTAEvent(OTAEvent.CHECK, checkInfo.getPhysicalDeviceId(), checkInfo.getDeviceId(), checkInfo.getVersion(), null);
                event.error(e);
                AC.sEventManager.track(event);
                callback.error(e);
            }
        };
        // An empty subDomain is rejected before the login check, so an invalid call fails with
        // INVALID_PARAMETERS even when the user is logged out.
        if (subDomain.length() <= 0) {
            innerCallback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            innerCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("checkUpdate");
        // A deviceId of 0 leaves the field out, and a null physicalDeviceId or version is likewise
        // omitted. The otaType, channel and batch fields are sent on every call.
        if (checkInfo.getDeviceId() != 0) {
            req.put("deviceId", checkInfo.getDeviceId());
        }
        if (checkInfo.getPhysicalDeviceId() != null) {
            req.put("physicalDeviceId", checkInfo.getPhysicalDeviceId());
        }
        if (checkInfo.getVersion() != null) {
            req.put("version", checkInfo.getVersion());
        }
        req.put("otaType", checkInfo.getOtaType());
        req.put("channel", checkInfo.getChannel());
        req.put("batch", checkInfo.getBatch());

        sendReq(req, innerCallback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                int update = resp.getInt("update");
                // An update value of 0 means no update is available. The event then records only
                // the version the caller sent, and the callback gets a negative ACOTAUpgradeInfo
                // instead of file data.
                if (update == 0) {
                    AC.sEventManager.track(new OTAEvent(OTAEvent.CHECK, checkInfo.getPhysicalDeviceId(), checkInfo.getDeviceId(), checkInfo.getVersion(), null));
                    callback.success(new ACOTAUpgradeInfo(false, "you have not OTA update"));
                } else {
                    String currentVersion = resp.getString("currentVersion");
                    String targetVersion = resp.getString("targetVersion");
                    int status = resp.getInt("status");
                    int otaMode = resp.getInt("otaMode");
                    String upgradeLog = resp.getString("upgradeLog");
                    // A response without "files" yields an empty list rather than null.
                    List<ACObject> objects = (List<ACObject>) resp.get("files");
                    List<ACOTAFileInfo> files = new ArrayList<>();
                    if (objects != null) {
                        for (ACObject object : objects) {
                            String name = object.getString("name");
                            String downloadUrl = object.getString("downloadUrl");
                            int type = object.getInt("type");
                            int checksum = object.getInt("checksum");
                            files.add(new ACOTAFileInfo(name, type, checksum, downloadUrl));
                        }
                    }

                    // Unlike the no-update case, this event carries the server's currentVersion
                    // and targetVersion instead of the caller's version.
                    AC.sEventManager.track(new OTAEvent(OTAEvent.CHECK, checkInfo.getPhysicalDeviceId(), checkInfo.getDeviceId(), currentVersion, targetVersion));
                    callback.success(new ACOTAUpgradeInfo(currentVersion, targetVersion, otaMode, upgradeLog, status, files));
                }
            }
        });
    }

    @Override
    public void confirmUpdate(String subDomain, long deviceId, String targetVersion, int otaType, final VoidCallback callback) {
        // The event is built before validation, so it holds the deviceId and targetVersion exactly
        // as passed, even when they are about to be rejected.
        final VoidEventCallback callbackWrapper = new VoidEventCallback(new OTAEvent(OTAEvent.CONFIRM, null, deviceId, null, targetVersion), callback);
        // All three checks must pass: both strings non-empty and deviceId strictly positive, so 0
        // or a negative id fails.
        if (targetVersion.length() <= 0 || subDomain.length() <= 0 || deviceId <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("confirmUpdate");
        req.put("deviceId", deviceId);
        req.put("targetVersion", targetVersion);
        req.put("otaType", otaType);
        sendReq(req, callbackWrapper);
    }

    @Override
    public void otaMediaDone(String subDomain, String physicalDeviceId, String currentVersion, String targetVersion, VoidCallback callback) {
        // The result goes straight to the caller's callback, so no event is recorded here.
        // currentVersion is not validated and is put into the request as given.
        if (targetVersion.length() <= 0 || subDomain.length() <= 0 || physicalDeviceId.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("otaMediaDone");
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("currentVersion", currentVersion);
        req.put("otaType", 1);
        req.put("targetVersion", targetVersion);
        sendReq(req, callback);
    }

    /**
     * Builds the analytics record under category "apm_app_device_ota", with the name "check" or
     * "confirm". deviceId is stored only when positive. Each version is added to data only when
     * non-null, so a no-update check event has origin_version and no dest_version. A JSONException
     * from data.put is printed, and the event keeps whatever was set before it.
     */
    private class OTAEvent extends ACEvent {

        private final static String CHECK = "check";
        private final static String CONFIRM = "confirm";

        private OTAEvent(String eventName, String physicalDeviceId, long deviceId, String originVersion, String destVersion) {
            super("apm_app_device_ota", eventName, null);
            try {
                this.physicalDeviceId = physicalDeviceId;
                if (deviceId > 0) {
                    this.deviceId = deviceId;
                }
                if (originVersion != null) {
                    this.data.put("origin_version", originVersion);
                }
                if (destVersion != null) {
                    this.data.put("dest_version", destVersion);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
