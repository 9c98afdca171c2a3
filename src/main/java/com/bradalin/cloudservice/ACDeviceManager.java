/*
 * Builds two requests for the device registry service and hands each to sendReq. activateDevice
 * copies a device's identifiers and versions into a named ACMsg and passes the caller's
 * VoidCallback through unchanged. getDeviceInfo checks the login state first, then sends a lookup
 * by physical device id and turns the reply into an ACDevice inside a listener. Neither method
 * keeps state between calls.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDevice;
import com.bradalin.service.ACDeviceActive;
import com.bradalin.service.ACDeviceMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

/**
 * Device registry client for the "zc-warehouse" service, version 1, sent over the plain (non-HTTPS)
 * router address.
 */
public class ACDeviceManager extends ACBaseManager implements ACDeviceMgr {
    public ACDeviceManager() {
        super("zc-warehouse", 1, false);
    }

    @Override
    public void activateDevice(String subDomain, ACDeviceActive deviceActive, VoidCallback callback) {
        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("activateDevice");
        req.put("physicalDeviceId", deviceActive.getPhysicalDeviceId());
        req.put("devVersion", deviceActive.getDeviceVersion());
        // The four optional fields are added only when non-null, so the request carries just the
        // keys that have values; physicalDeviceId and devVersion are always put.
        if(deviceActive.getMac()!=null){
            req.put("mac", deviceActive.getMac());
        }
        if(deviceActive.getModuleVersion()!=null){
            req.put("modVersion", deviceActive.getModuleVersion());
        }
        if(deviceActive.getLatitude()!=null){
            req.put("latitude", deviceActive.getLatitude());
        }
        if(deviceActive.getLongitude()!=null){
            req.put("longitude", deviceActive.getLongitude());
        }
        sendReq(req, callback);
    }

    @Override
    public void getDeviceInfo(String subDomain, String physicalDeviceId, final PayloadCallback<ACDevice> callback) {
        // The login check runs before any message is built, so a logged-out caller gets NO_LOGIN
        // through the callback and no request is sent.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("getDeviceInfo");
        req.put("physicalDeviceId", physicalDeviceId);
        // The listener converts the reply into the typed ACDevice that the PayloadCallback
        // expects, rather than passing the raw message on.
        sendReq(req, callback, new ACMsgListener(){
            @Override
            public void finish(ACMsg msg) {
                // Every reply field is read as a string and passed on as-is, so a key missing from
                // the reply reaches ACDevice as null.
                String ipAddr = msg.getString("ipAddr");
                String devVersion = msg.getString("devVersion");
                String modVersion = msg.getString("modVersion");
                String activeTime = msg.getString("activeTime");
                String lastOnlineTime = msg.getString("lastOnlineTime");
                String country = msg.getString("country");
                String province = msg.getString("province");
                String city = msg.getString("city");
                // The ACDevice arguments are positional strings, so swapping two of them, such as
                // country and province, would still compile but put values in the wrong fields.
                callback.success(new ACDevice(ipAddr, devVersion, modVersion, activeTime, lastOnlineTime, country, province, city));
            }
        });
    }
}
