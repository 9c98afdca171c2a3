/*
 * Declares the operations on devices bound to the user: listing and paging, binding by id, by
 * share code or for another account, unbinding, share codes, owner and name changes, online and
 * bound checks, token reset, device profiles and sending a message to a device. Every member
 * except isDeviceLocalOnline reports through a callback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * Devices of the user: binding, sharing, users, names, profiles, and messages to a device.
 */
public interface ACBindMgr {
    void listDevices(PayloadCallback<List<ACUserDevice>> callback);

    void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback);

    /**
     * Answers synchronously from a physical id alone, unlike isDeviceOnline, which reports through
     * a callback.
     */
    boolean isDeviceLocalOnline(String physicalDeviceId);

    void getDeviceCount(int subDomainId, PayloadCallback<Integer> callback);

    /**
     * offset and limit select a page; pair this with getDeviceCount for the same subDomainId.
     */
    void getDevices(int subDomainId, int offset, int limit, PayloadCallback<List<ACUserDevice>> callback);

    void listUsers(String subDomain, long deviceId, PayloadCallback<List<ACDeviceUser>> callback);

    void bindDevice(String subDomain, String physicalDeviceId, String name, PayloadCallback<ACUserDevice> callback);

    void bindDeviceWithShareCode(String shareCode, PayloadCallback<ACUserDevice> callback);

    void bindDeviceWithUser(String subDomain, long deviceId, String account, VoidCallback callback);

    void unbindDevice(String subDomain, long deviceId, VoidCallback callback);

    void unbindDeviceWithUser(String subDomain, long userId, long deviceId, VoidCallback callback);

    /**
     * The overload without a timeout leaves the code's lifetime to the implementation.
     */
    void getShareCode(String subDomain, long deviceId, PayloadCallback<String> callback);

    void getShareCode(String subDomain, long deviceId, int timeout, PayloadCallback<String> callback);

    void fetchShareCode(long deviceId, int timeout, PayloadCallback<String> callback);

    void refreshShareCode(long deviceId, int timeout, PayloadCallback<String> callback);

    void changeOwner(String subDomain, long deviceId, long userId, VoidCallback callback);

    void changeDevice(String subDomain, String physicalDeviceId, long deviceId, VoidCallback callback);

    void changeName(String subDomain, long deviceId, String name, VoidCallback callback);

    void isDeviceOnline(String subDomain, long deviceId, String physicalDeviceId, PayloadCallback<Boolean> callback);

    void isDeviceBound(String physicalDeviceId, PayloadCallback<Boolean> callback);

    /**
     * Deprecated; the overload above takes only physicalDeviceId.
     */
    @Deprecated
    void isDeviceBound(String subDomain, String physicalDeviceId, PayloadCallback<Boolean> callback);

    void resetDeviceToken(String subDomain, long deviceId, VoidCallback callback);

    void setDeviceProfile(String subDomain, long deviceId, ACObject deviceProfile, VoidCallback callback);

    void getDeviceProfile(String subDomain, long deviceId, PayloadCallback<ACObject> callback);

    /**
     * option is a plain int with no constants declared here, and the device's reply comes back as
     * an ACDeviceMsg.
     */
    void sendToDeviceWithOption(String subDomain, String physicalDeviceId, ACDeviceMsg msg, int option,
                                PayloadCallback<ACDeviceMsg> callback);
}
