/*
 * Client-side device binding and management: each public method checks its arguments, then the
 * login state, builds a named request message, sends it with the inherited sendReq, and maps the
 * response fields into result objects for the caller's callback. Device lists from listDevices are
 * cached in preferences as indexed entries plus a count. The cache fallback, resetDeviceToken and
 * the dynamic key lookup in getAESKey all read that cache back. Statuses are combined with the
 * shared local discovery list ACConstant.deviceFinds. sendToDeviceWithOption routes device
 * commands between the local manager and the cloud request, and bind, share, unbind and
 * owner-change calls report through event-carrying callback wrappers.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceSecurityMode;
import com.bradalin.service.ACDeviceUser;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.bradalin.utils.PreferencesUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ACBindManager extends ACBaseManager implements ACBindMgr {
    /**
     * Preference key for the number of cached device entries; entries 0 to count-1 are written by
     * saveUserDevice, and every reader stops at this count.
     */
    private static final String KEY_DEVICE_NUM = "ablecloud_privatedevices_num";

    public ACBindManager() {
        super("zc-bind", 1, false);
    }

    /**
     * Public entry without status: errors from the server go straight to the caller, with no
     * fallback to the cache.
     */
    @Override
    public void listDevices(final PayloadCallback<List<ACUserDevice>> callback) {
        listDevices(callback, false);
    }

    /**
     * Shared body of both list calls. When isContainStatus is true it merges server status with
     * local discovery, and it falls back to the cached list on some errors; either way it
     * refreshes the preference cache from the response.
     */
    private void listDevices(final PayloadCallback<List<ACUserDevice>> callback, final boolean isContainStatus) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg("");
        realReq.setName("listDevicesExt");
        realReq.put("status", isContainStatus);
        // Without status the caller's callback receives errors directly; with status a wrapper
        // decides between reporting and falling back.
        BaseCallback cb = callback;
        if (isContainStatus) {
            cb = new BaseCallback() {
                @Override
                public void error(ACException e) {
                    // Error codes from 3000 to 10000 inclusive are passed to the caller, for
                    // example 3001. Any other code, for example 1, answers from the cache via
                    // listDevicesFromCacheWithStatus instead.
                    if (e.getErrorCode() >= 3000 && e.getErrorCode() <= 10000) {
                        callback.error(e);
                    } else {
                        listDevicesFromCacheWithStatus(callback);
                    }
                }

                // The wrapper forwards onFinish so the caller still gets its completion notice;
                // success is not routed through the wrapper because the listener below calls
                // callback.success directly.
                @Override
                public void onFinish() {
                    callback.onFinish();
                }
            };
        }
        sendReq(realReq, cb, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                List<ACObject> userDevices = response.getList("devices");
                List<ACUserDevice> devices = new ArrayList<>();
                int deviceNum = userDevices.size();
                // The new count is stored before the entries are rewritten. Entries from an
                // earlier, longer list stay in preferences but fall beyond the count, so nothing
                // reads them.
                PreferencesUtils.putInt(AC.context, KEY_DEVICE_NUM, deviceNum);
                for (int i = 0; i < deviceNum; i++) {
                    ACObject acObject = userDevices.get(i);

                    ACUserDevice ud = new ACUserDevice(acObject.getLong("deviceId"),
                            acObject.getLong("owner"),
                            acObject.getString("name"),
                            acObject.getLong("subDomainId"),
                            acObject.getString("subDomainName"),
                            acObject.getString("aesKey"),
                            acObject.getString("physicalDeviceId"));
                    ud.setAttributes(acObject.getACObject("attributes"));
                    ud.setProfiles(acObject.getACObject("profiles"));
                    // Status is only read and set when requested; otherwise the device keeps
                    // whatever status its constructor gives it.
                    if(isContainStatus) {
                        long status = acObject.getLong("status");
                        if (ACConstant.deviceFinds != null && ACConstant.deviceFinds.size() > 0) {
                            for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
                                if (deviceFind.getPhysicalDeviceId().equals(ud.getPhysicalDeviceId())) {
                                    // A server status of 0 on a device that is also found locally
                                    // becomes 2, and any other server status becomes 3. For
                                    // example, status 1 plus a local match gives 3, and a device
                                    // with no local match keeps the server value.
                                    status = (status == 0) ? 2 : 3;
                                    break;
                                }
                            }
                        }
                        ud.setStatus((int)status);
                    }
                    devices.add(ud);
                    // The cache index is the device's position in the response, so cached order
                    // matches the list passed to the caller.
                    saveUserDevice(ud, i);
                }
                callback.success(devices);
            }
        });
    }

    /**
     * Same request with the status flag set, which enables the local-discovery merge and the cache
     * fallback on errors.
     */
    @Override
    public void listDevicesWithStatus(final PayloadCallback<List<ACUserDevice>> callback) {
        listDevices(callback,true);
    }

    /**
     * Stores seven scalar fields under keys built from the index, so the key for index 2 contains
     * "privatedevice2_". Attributes, profiles and status are not stored, so devices rebuilt from
     * the cache lack them.
     */
    private void saveUserDevice(ACUserDevice acUserDevice, int i) {
        PreferencesUtils.putString(AC.context, "ablecloud_privatedevice" + i + "_aesKey", acUserDevice.getAesKey());
        PreferencesUtils.putLong(AC.context, "ablecloud_privatedevice" + i + "_deviceId", acUserDevice.getDeviceId());
        PreferencesUtils.putLong(AC.context, "ablecloud_privatedevice" + i + "_owner", acUserDevice.getOwner());
        PreferencesUtils.putString(AC.context, "ablecloud_privatedevice" + i + "_physicalDeviceId", acUserDevice.getPhysicalDeviceId());
        PreferencesUtils.putLong(AC.context, "ablecloud_privatedevice" + i + "_subDomainId", acUserDevice.getSubDomainId());
        PreferencesUtils.putString(AC.context, "ablecloud_privatedevice" + i + "_subDomain", acUserDevice.getSubDomain());
        PreferencesUtils.putString(AC.context, "ablecloud_privatedevice" + i + "_deviceName", acUserDevice.getName());
    }

    /**
     * Rebuilds one cached device from the same indexed keys that saveUserDevice writes. Missing
     * long values default to 0, and missing strings come back as whatever
     * PreferencesUtils.getString returns for an absent key.
     */
    private ACUserDevice restoreUserDevice(int i) {
        long deviceId = PreferencesUtils.getLong(AC.context, "ablecloud_privatedevice" + i + "_deviceId", 0);
        long owner = PreferencesUtils.getLong(AC.context,"ablecloud_privatedevice" + i + "_owner", 0);
        String deviceName = PreferencesUtils.getString(AC.context,"ablecloud_privatedevice" + i + "_deviceName");
        long subDomainId = PreferencesUtils.getLong(AC.context,"ablecloud_privatedevice" + i + "_subDomainId", 0);
        String subDomain = PreferencesUtils.getString(AC.context,"ablecloud_privatedevice" + i + "_subDomain");
        String aesKey = PreferencesUtils.getString(AC.context,"ablecloud_privatedevice" + i + "_aesKey");
        String physicalDeviceId = PreferencesUtils.getString(AC.context,"ablecloud_privatedevice" + i + "_physicalDeviceId");
        return new ACUserDevice(deviceId, owner, deviceName, subDomainId, subDomain, aesKey, physicalDeviceId);
    }

    /**
     * Answers without any network request, from the cached entries and the current local discovery
     * list. It calls callback.success on the calling thread, and a count of 0 or no stored count
     * yields an empty list.
     */
    public void listDevicesFromCacheWithStatus(final PayloadCallback<List<ACUserDevice>> callback) {
        List<ACUserDevice> devices = new ArrayList<>();
        int number = PreferencesUtils.getInt(AC.context, KEY_DEVICE_NUM, 0);
        for(int i = 0;i < number; ++i) {
            ACUserDevice userDevice = restoreUserDevice(i);
            if (ACConstant.deviceFinds != null && ACConstant.deviceFinds.size() > 0) {
                for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
                    if (userDevice.getPhysicalDeviceId().equals(deviceFind.getPhysicalDeviceId())) {
                        // A local match sets status 2 whatever the device's last known cloud
                        // status was; unmatched devices keep the constructor's default status.
                        userDevice.setStatus(2);
                    }
                }
            }
            devices.add(userDevice);
        }
        callback.success(devices);
    }

    @Override
    public boolean isDeviceLocalOnline(String physicalDeviceId) {
        if (physicalDeviceId.length() <= 0) return false;
        if (ACConstant.deviceFinds != null && ACConstant.deviceFinds.size() > 0) {
            for (ACDeviceFind deviceFind : ACConstant.deviceFinds) {
                if (deviceFind.getPhysicalDeviceId().equals(physicalDeviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getDeviceCount(int subDomainId, final PayloadCallback<Integer> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(null);
        realReq.setName("getDeviceCountOfUser");
        if (subDomainId > 0) {
            realReq.put("subDomainId",String.valueOf(subDomainId));
        }
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                int count = response.getInt("count");
                callback.success(count);
            }
        });
    }

    @Override
    public void getDevices(int subDomainId, int offset, int limit, PayloadCallback<List<ACUserDevice>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg("");
        realReq.setName("getDevicesOfUserExt");
        if (subDomainId > 0) {
            realReq.put("subDomainId",String.valueOf(subDomainId));
        }
        realReq.put("offset", offset);
        realReq.put("limit", limit);
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                List<ACObject> userDevices = response.getList("devices");
                List<ACUserDevice> devices = new ArrayList<>();
                for (ACObject acObject : userDevices) {
                    ACUserDevice ud = new ACUserDevice(acObject.getLong("deviceId"),
                            acObject.getLong("owner"),
                            acObject.getString("name"),
                            acObject.getLong("subDomainId"),
                            acObject.getString("subDomainName"),
                            acObject.getString("aesKey"),
                            acObject.getString("physicalDeviceId"));
                    ud.setAttributes(acObject.getACObject("attributes"));
                    ud.setProfiles(acObject.getACObject("profiles"));
                    ud.setStatus((int)acObject.getLong("status"));
                    devices.add(ud);
                }
                callback.success(devices);
            }
        });
    }

    @Override
    public void listUsers(String subDomain, long deviceId, final PayloadCallback<List<ACDeviceUser>> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("listUsers");
        realReq.put("deviceId", deviceId);
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                List<ACObject> acObjects = response.getList("users");
                List<ACDeviceUser> acDeviceUsers = new ArrayList<>();
                for (ACObject acObject : acObjects) {
                    long userId = acObject.getLong("userId");
                    // This deviceId is read from each user entry and shadows the method parameter
                    // inside the listener.
                    long deviceId = acObject.getLong("deviceId");
                    long userType = acObject.getLong("userType");
                    String phone = acObject.getString("phone");
                    String email = acObject.getString("email");
                    String nickName = acObject.getString("nickName");
                    ACObject profile = acObject.getACObject("profile");
                    ACDeviceUser deviceUser = new ACDeviceUser(userId, deviceId, userType, phone, email, nickName, profile);
                    acDeviceUsers.add(deviceUser);
                }
                callback.success(acDeviceUsers);
            }
        });
    }

    /**
     * The event wrapper is built before validation, so parameter and login errors also pass
     * through it. The device id is still unknown at this point, so the event carries null for it.
     */
    @Override
    public void bindDevice(String subDomain, String physicalDeviceId, String name, PayloadCallback<ACUserDevice> callback) {
        final PayloadEventCallback<ACUserDevice> callbackWrapper =
                new PayloadEventCallback<>(new BindEvent(subDomain, physicalDeviceId, null), callback);
        if (physicalDeviceId.length() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("bindDevice");
        realReq.put("physicalDeviceId", physicalDeviceId);
        // A null name leaves the field out of the request.
        if (name != null) {
            realReq.put("name", name);
        }
        sendReq(realReq, callbackWrapper, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                ACObject device = (ACObject) response.get("device");
                // A response without a device object is reported as an internal error rather than
                // as success with empty fields.
                if (device == null) {
                    callbackWrapper.error(new ACException(ACException.INTERNAL_ERROR));
                    return;
                }

                long deviceId = device.getLong("deviceId");
                long owner = device.getLong("owner");
                String deviceName = device.getString("name");
                long subDomainId = device.getLong("subDomainId");
                String subDomainName = device.getString("subDomainName");
                String aesKey = device.getString("aesKey");
                String physicalDeviceId = device.getString("physicalDeviceId");
                // Success is delivered before the local discovery starts, so the caller does not
                // wait for it.
                callbackWrapper.success(new ACUserDevice(deviceId, owner, deviceName, subDomainId, subDomainName, aesKey, physicalDeviceId));
                // Starts a local discovery with the argument 1500. Both callback bodies are empty,
                // so any lasting effect comes from what AC.findLocalDevice does itself.
                AC.findLocalDevice(1500, new PayloadCallback<List<ACDeviceFind>>() {
                    @Override
                    public void success(List<ACDeviceFind> acDeviceFinds) {
                    }

                    @Override
                    public void error(ACException e) {
                    }
                });
            }
        });
    }

    @Override
    public void bindDeviceWithShareCode(String shareCode, PayloadCallback<ACUserDevice> callback) {
        final PayloadEventCallback<ACUserDevice> callbackWrapper =
                new PayloadEventCallback<>(new BindEvent(shareCode), callback);
        if (shareCode.length() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg("");
        realReq.setName("bindDeviceWithShareCode");
        realReq.put("shareCode", shareCode);
        sendReq(realReq, callbackWrapper, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                ACObject device = (ACObject) response.get("device");
                if (device == null) {
                    callbackWrapper.error(new ACException(ACException.INTERNAL_ERROR));
                    return;
                }
                long deviceId = device.getLong("deviceId");
                long owner = device.getLong("owner");
                String deviceName = device.getString("name");
                long subDomainId = device.getLong("subDomainId");
                String subDomainName = device.getString("subDomainName");
                String aesKey = device.getString("aesKey");
                String physicalDeviceId = device.getString("physicalDeviceId");
                callbackWrapper.success(new ACUserDevice(deviceId, owner, deviceName, subDomainId, subDomainName, aesKey, physicalDeviceId));
                AC.findLocalDevice(1500, new PayloadCallback<List<ACDeviceFind>>() {
                    @Override
                    public void success(List<ACDeviceFind> acDeviceFinds) {

                    }

                    @Override
                    public void error(ACException e) {
                    }
                });
            }
        });
    }

    @Override
    public void bindDeviceWithUser(String subDomain, long deviceId, String account, VoidCallback callback) {
        final VoidEventCallback callbackWrapper = new VoidEventCallback(new ShareEvent(subDomain, deviceId, account), callback);
        if (deviceId <= 0 || account.length() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("bindDeviceWithUser");
        realReq.put("deviceId", deviceId);
        realReq.put("account", account);
        sendReq(realReq, callbackWrapper);
    }

    @Override
    public void unbindDevice(String subDomain, long deviceId, VoidCallback callback) {
        final VoidEventCallback callbackWrapper =
                new VoidEventCallback(new UnbindEvent(subDomain, deviceId, "normal"), callback);
        if (deviceId <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("unbindDevice");
        realReq.put("deviceId", deviceId);
        sendReq(realReq, callbackWrapper);
    }

    @Override
    public void unbindDeviceWithUser(String subDomain, long userId, long deviceId, VoidCallback callback) {
        final VoidEventCallback callbackWrapper =
                new VoidEventCallback(new UnshareEvent(subDomain, deviceId, userId), callback);
        if (deviceId <= 0 || userId <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("unbindDeviceWithUser");
        realReq.put("deviceId", deviceId);
        realReq.put("userId", userId);
        sendReq(realReq, callbackWrapper);
    }

    @Override
    public void getShareCode(String subDomain, long deviceId, final PayloadCallback<String> callback) {
        getShareCode(subDomain, deviceId, 0, callback);
    }

    @Override
    public void getShareCode(String subDomain, long deviceId, int timeout, final PayloadCallback<String> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("getShareCode");
        realReq.put("deviceId", deviceId);
        // The timeout is sent only when it is positive, so 0 or a negative value leaves the
        // server's default in effect.
        if (timeout > 0) {
            realReq.put("timeout", timeout);
        }
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                String shareCode = response.getString("shareCode");
                callback.success(shareCode);
            }
        });
    }

    @Override
    public void fetchShareCode(long deviceId, int timeout, final PayloadCallback<String> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(null);
        realReq.setName("fetchDeviceShareCode");
        realReq.put("deviceId", deviceId);
        realReq.put("timeout", timeout);
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                String shareCode = response.getString("shareCode");
                callback.success(shareCode);
            }
        });
    }

    @Override
    public void refreshShareCode(long deviceId, int timeout, final PayloadCallback<String> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(null);
        realReq.setName("refreshDeviceShareCode");
        realReq.put("deviceId", deviceId);
        realReq.put("timeout", timeout);
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                String shareCode = response.getString("shareCode");
                callback.success(shareCode);
            }
        });
    }

    @Override
    public void changeOwner(String subDomain, long deviceId, long userId, VoidCallback callback) {
        final VoidEventCallback callbackWrapper =
                new VoidEventCallback(new ChangeEvent(subDomain, deviceId, userId), callback);
        if (deviceId <= 0 || userId <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("changeOwner");
        realReq.put("deviceId", deviceId);
        realReq.put("userId", userId);
        sendReq(realReq, callbackWrapper);
    }

    @Override
    public void changeDevice(String subDomain, String physicalDeviceId, long deviceId, VoidCallback callback) {
        if (physicalDeviceId.length() <= 0 || deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("changeDevice");
        realReq.put("physicalDeviceId", physicalDeviceId);
        realReq.put("deviceId", deviceId);
        sendReq(realReq, callback);
    }

    @Override
    public void changeName(String subDomain, long deviceId, String name, VoidCallback callback) {
        if (deviceId <= 0 || name.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("modifyDevice");
        realReq.put("deviceId", deviceId);
        realReq.put("name", name);
        sendReq(realReq, callback);
    }

    @Override
    public void isDeviceOnline(String subDomain, long deviceId, String physicalDeviceId, final PayloadCallback<Boolean> callback) {
        if (deviceId <= 0 && physicalDeviceId.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("isDeviceOnline");
        if (deviceId > 0) {
            realReq.put("deviceId", deviceId);
        }
        if (physicalDeviceId.length() > 0) {
            realReq.put("physicalDeviceId", physicalDeviceId);
        }
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                boolean online = response.getBoolean("online");
                callback.success(online);
            }
        });
    }

    @Override
    public void isDeviceBound(String physicalDeviceId, PayloadCallback<Boolean> callback) {
        isDeviceBound(null, physicalDeviceId, callback);
    }

    @Deprecated
    @Override
    public void isDeviceBound(String subDomain, String physicalDeviceId, final PayloadCallback<Boolean> callback) {
        if (physicalDeviceId.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("isDeviceBound");
        realReq.put("physicalDeviceId", physicalDeviceId);
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                boolean isBound = response.getBoolean("bound");
                callback.success(isBound);
            }
        });
    }

    @Override
    public void resetDeviceToken(String subDomain, long deviceId, final VoidCallback callback) {
        if (subDomain.length() <= 0 || deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("updateAccessKey");
        realReq.put("deviceId", deviceId);
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                // The device id and new key are taken from the response, not from the arguments.
                long deviceId = response.getLong("deviceId");
                String aesKey = response.getString("aesKey");
                // The cached count is re-read on each iteration, and every cached index whose
                // deviceId matches gets its key replaced. Lists already handed to callers are not
                // updated.
                for (int i = 0; i < PreferencesUtils.getInt(AC.context, KEY_DEVICE_NUM, 0);i++) {
                    if (deviceId == PreferencesUtils.getLong(AC.context,"ablecloud_privatedevice" + i + "_deviceId", 0)) {
                        PreferencesUtils.putString(AC.context, "ablecloud_privatedevice" + i + "_aesKey", aesKey);
                    }
                }
                callback.success();
            }
        });
    }

    @Override
    public void setDeviceProfile(String subDomain, long deviceId, ACObject deviceProfile, VoidCallback callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("setDeviceProfile");
        realReq.put("deviceId", deviceId);
        realReq.put("deviceProfile", deviceProfile);
        sendReq(realReq, callback);
    }

    @Override
    public void getDeviceProfile(String subDomain, long deviceId, final PayloadCallback<ACObject> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("getDeviceProfile");
        realReq.put("deviceId", deviceId);
        sendReq(realReq, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                ACObject deviceProfile = response.getACObject("deviceProfile");
                callback.success(deviceProfile);
            }
        });
    }

    @Override
    public void sendToDeviceWithOption(final String subDomain, final String physicalDeviceId, final ACDeviceMsg msg, int option,
                                       final PayloadCallback<ACDeviceMsg> callback) {
        if (physicalDeviceId.length() <= 0 || msg == null) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (option == AC.ONLY_LOCAL) {
            // local only
            AC.deviceLocalManager.sendToDevice(physicalDeviceId, msg,
                    AC.SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT, callback);
        } else if (option == AC.ONLY_CLOUD) {
            // cloud only
            sendToDevice(subDomain, physicalDeviceId, msg, callback);
        } else if (option == AC.CLOUD_FIRST) {
            // cloud first, local on failure
            sendToDevice(subDomain, physicalDeviceId, msg, new PayloadCallback<ACDeviceMsg>() {
                // On cloud success the local path is never tried.
                @Override
                public void success(ACDeviceMsg deviceMsg) {
                    callback.success(deviceMsg);
                }

                // The cloud error ex is dropped and the caller sees only the local result. For
                // example, a message code of 30 fails the cloud range check and is then sent
                // locally.
                @Override
                public void error(final ACException ex) {
                    // The local send runs on a new thread rather than on the thread that delivered
                    // the cloud error.
                    new Thread(){
                        @Override
                        public void run() {
                            AC.deviceLocalManager.sendToDevice(physicalDeviceId, msg,
                                    AC.SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT, callback);
                        }
                    }.start();
                }
            });
        } else {
            // LOCAL_FIRST, and any other option: local first, cloud on failure
            AC.deviceLocalManager.sendToDevice(physicalDeviceId, msg,
                    AC.SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg deviceMsg) {
                            callback.success(deviceMsg);
                        }

                        // The local error is dropped and the cloud path's own result, success or
                        // error, goes to the caller.
                        @Override
                        public void error(ACException e) {
                            sendToDevice(subDomain, physicalDeviceId, msg, callback);
                        }
                    });
        }
    }

    /**
     * Cloud send path. The message code must lie in [64,200), so 64 passes and 200 fails. Range
     * and login failures go to the raw callback, while the response and send outcome go through
     * the ControlEvent wrapper.
     */
    private void sendToDevice(String subDomain, String physicalDeviceId, ACDeviceMsg msg, final PayloadCallback<ACDeviceMsg> callback) {
        final PayloadEventCallback<ACDeviceMsg> callbackWrapper =
                new PayloadEventCallback<>(new ControlEvent("cloud", subDomain, physicalDeviceId, msg), callback);
        if (msg.getCode() < 64 || msg.getCode() >= 200) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid code, range should be in [64,200)"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg realReq = ACMsg.getACMsg(subDomain);
        realReq.setName("sendToDevice");
        // The sub-domain is both the message target and a field in the request body.
        realReq.put("subDomain", subDomain);
        realReq.put("physicalDeviceId", physicalDeviceId);
        realReq.put("messageCode", msg.getCode());
        if (msg.getDescription() != null) {
            realReq.put("description", msg.getDescription());
        }
        // The content is sent as a stream with its exact length; with no content the stream is
        // null and the length 0.
        byte[] payload = msg.getContent();
        if (payload != null) {
            realReq.setStreamPayload(new ByteArrayInputStream(payload), payload.length);
        } else {
            realReq.setStreamPayload(null, 0);
        }
        sendReq(realReq, callbackWrapper, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                try {
                    // The response code arrives as a string. A value that does not parse as an int
                    // is reported as an internal error carrying the exception text, instead of
                    // throwing out of the listener.
                    int msgCode = Integer.parseInt(response.getString("code"));
                    callbackWrapper.success(new ACDeviceMsg(msgCode, response.getPayload()));
                } catch (NumberFormatException e) {
                    callbackWrapper.error(new ACException(ACException.INTERNAL_ERROR, e.toString()));
                }
            }
        });
    }


    /**
     * Returns the key for local encryption. In STATIC_ENCRYPTED mode the key is derived from the
     * physical id alone; in DYNAMIC_ENCRYPTED mode it is looked up in the cached bound devices. A
     * mode matching neither case returns null.
     */
    String getAESKey(String physicalDeviceId, ACDeviceSecurityMode securityMode) throws ACException {
        String aesKey = null;
        switch (securityMode) {
            case STATIC_ENCRYPTED:
                // Ids longer than 16 characters are cut to their first 16 characters. Shorter ids
                // are left-padded to exactly 16 with characters from the fixed filler string; for
                // example, a 12-character id gets 4 filler characters in front. An id of exactly
                // 16 characters gets no padding.
                if (physicalDeviceId.length() > 16) {
                    aesKey = physicalDeviceId.substring(0, 16);
                } else {
                    aesKey = "0000000000000000".substring(0, 16 - physicalDeviceId.length()) + physicalDeviceId;
                }
                break;
            case DYNAMIC_ENCRYPTED:
                // The default of -1 when no count was ever stored skips the loop, so the method
                // throws ENTRY_EMPTY until listDevices has cached at least once.
                int num = PreferencesUtils.getInt(AC.context, KEY_DEVICE_NUM, -1);
                for (int i = 0; i < num; i++) {
                    ACUserDevice userDevice = restoreUserDevice(i);
                    // The first cached entry with the same physical id wins.
                    if (userDevice.physicalDeviceId.equals(physicalDeviceId)) {
                        return userDevice.getAesKey();
                    }
                }

                throw new ACException(ACException.ENTRY_EMPTY, "please make sure you have bound this device first");
        }
        return aesKey;
    }

    /**
     * Event classes set the sub-domain, device id and physical id fields they inherit from
     * ACEvent, and add entries to its data object. A JSONException is printed and swallowed, so
     * building an event never fails a bind or unbind call.
     */
    private static class BindEvent extends ACEvent {
        private BindEvent(String subDomain, String physicalDeviceId, Long deviceId) {
            super("apm_app_device_manage", "bind", null);
            try {
                this.subDomain = subDomain;
                this.physicalDeviceId = physicalDeviceId;
                this.deviceId = deviceId;
                // A direct bind by physical id is recorded with the user type "master".
                data.put("user_type", "master");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Used for share-code binds. Only the user type is recorded, so the inherited id fields
         * stay at their defaults.
         */
        private BindEvent(String shareCode) {
            super("apm_app_device_manage", "bind", null);
            try {
                data.put("user_type", "normal");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The user type is passed in by the caller; unbindDevice passes "normal".
     */
    private static class UnbindEvent extends ACEvent {
        private UnbindEvent(String subDomain, Long deviceId, String userType) {
            super("apm_app_device_manage", "unbind", null);
            try {
                this.subDomain = subDomain;
                this.deviceId = deviceId;
                data.put("user_type", userType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a share by the owner, with the receiving account under "share_to".
     */
    private static class ShareEvent extends ACEvent {
        private ShareEvent(String subDomain, Long deviceId, String account) {
            super("apm_app_device_manage", "share", null);
            try {
                this.subDomain = subDomain;
                this.deviceId = deviceId;
                data.put("user_type", "master");
                data.put("share_to", account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same "unbind" action as UnbindEvent but with the user type "master" and the removed
     * user's id under "unbind_uid".
     */
    private static class UnshareEvent extends ACEvent {
        private UnshareEvent(String subDomain, long deviceId, Long userId) {
            super("apm_app_device_manage", "unbind", null);
            try {
                this.subDomain = subDomain;
                this.deviceId = deviceId;
                data.put("user_type", "master");
                data.put("unbind_uid", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records an ownership transfer, with the new owner's id under "change_to".
     */
    private static class ChangeEvent extends ACEvent {
        private ChangeEvent(String subDomain, long deviceId, long userId) {
            super("apm_app_device_manage", "change_owner", null);
            try {
                this.subDomain = subDomain;
                this.deviceId = deviceId;
                data.put("user_type", "master");
                data.put("change_to", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
