/*
 * Binds devices to the user's account and finds devices that can be bound over Wi-Fi.
 * getCanBindDevices starts the activator's link with the given SSID and password. For each device
 * found, it fetches the bound boxes through getBindedDevices, then sorts the device by whether its
 * physical id matches a bound box. Both bindDevice overloads call the AC bind manager under
 * Config.SUBDOMAIN and map its outcome to BaseCallBack. stop ends the link and reports success at
 * once.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.zenlavex.anxinyongdian.mvp.bean.YYCanBindDevice;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.model.iml.IAddbModel;
import com.zenlavex.anxinyongdian.utils.Config;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.ArrayList;
import java.util.List;

public class AddbModel implements IAddbModel {

    public AddbModel() {
    }

    @Override
    public void bindDevice(String uuid, String name, final BaseCallBack callBack) {
        // The bind manager's error code is passed unchanged to onFailure(int); onFailure(String)
        // is never called here.
        AC.bindMgr().bindDevice(Config.SUBDOMAIN, uuid, name, new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice acUserDevice) {
                callBack.onSuccess();
            }

            @Override
            public void error(ACException e) {
                callBack.onFailure(e.getErrorCode());
            }
        });
    }

    @Override
    public void bindDevice(String uuid, int position, final BaseCallBack callBack) {
        // Names the device after the last four characters of its uuid, or after the whole uuid if
        // it has four or fewer: "A1B2C3D4" becomes "C3D4".
        String name = uuid.length() <= 4 ? uuid : uuid.substring(uuid.length() - 4, uuid.length());
        AC.bindMgr().bindDevice(Config.SUBDOMAIN, uuid, name, new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice acUserDevice) {
                callBack.onSuccess();
            }

            @Override
            public void error(ACException e) {
                callBack.onFailure(e.getErrorCode());
            }
        });
    }

    @Override
    public void getBindedDevices(final LoginCallBack<List<BoxDevice>> callBack) {//获取已经绑定过的盒子
        CommandSet.getBoxDevices(new CommandCallBack<List<BoxDevice>>() {
            @Override
            public void onSucceed(List<BoxDevice> result) {
                Log.e("配网", " CommandSet.getBoxDevices(onSucceed");
                callBack.onSuccess(result);
            }

            @Override
            public void onError(int error) {
                Log.e("配网", " CommandSet.getBoxDevices(onError");
                // A failed lookup is reported as an empty list through onSuccess, which
                // getCanBindDevices treats as having no bound boxes.
                callBack.onSuccess(new ArrayList<BoxDevice>());
            }
        });
    }

    @Override
    public void getCanBindDevices(ACDeviceActivator mACDeviceActivator, String ssid, String password, final LoginCallBack<List<YYCanBindDevice>> callBack) {//获取可连接设备列表
        // This list is shared by every success call of one activation, so each list passed to the
        // caller also holds the devices found earlier. The grouping order below holds only within
        // one call's additions.
        final List<YYCanBindDevice> canBindDevices = new ArrayList<>();
        mACDeviceActivator.startAbleLink(ssid, password, 10000, new PayloadCallback<ACDeviceBind>() {
            @Override
            public void success(ACDeviceBind acDeviceBind) {
                // Each success classifies its own found device, even when another is found before
                // this one's bound-box lookup returns.
                final List<ACDeviceBind> acDeviceBinds = new ArrayList<>();
                acDeviceBinds.add(acDeviceBind);
                Log.e("配网", "  mACDeviceActivator.startAbleLink(ssuccess");
                getBindedDevices(new LoginCallBack<List<BoxDevice>>() {
                    @Override
                    public void onSuccess(List<BoxDevice> boxDevices) {
                        final List<YYCanBindDevice> unboundDevices = new ArrayList<>();
                        final List<YYCanBindDevice> boundDevices = new ArrayList<>();
                        final List<YYCanBindDevice> otherDevices = new ArrayList<>();
                        if (acDeviceBinds != null && acDeviceBinds.size() != 0) {
                            for (ACDeviceBind deviceBind : acDeviceBinds) {
                                // Only devices with subdomain id 6562 are checked against the
                                // bound boxes; a device from any other subdomain goes to
                                // otherDevices with status 0.
                                if (deviceBind.getSubDomainId() == 6562) {
                                    // With no bound boxes, the device is added to the result at
                                    // once with status 0, ahead of the three groups.
                                    if (boxDevices.size() == 0) {
                                        canBindDevices.add(new YYCanBindDevice(0, deviceBind.getPhysicalDeviceId(), deviceBind.getSubDomainId()));
                                    } else {
                                        // A match gives status 1 with the box's name and stops the
                                        // loop; reaching the last box without a match gives status
                                        // 0. Example: with boxes [A, B], device B matches at i =
                                        // 1, while device C fails at i = 1, the last index, and
                                        // goes to unboundDevices.
                                        for (int i = 0; i < boxDevices.size(); i++) {
                                            if (deviceBind.getPhysicalDeviceId().equals(boxDevices.get(i).getPhysicalDeviceId())) {
                                                boundDevices.add(new YYCanBindDevice(1, deviceBind.getPhysicalDeviceId(), deviceBind.getSubDomainId(),boxDevices.get(i).getName()));
                                                break;
                                            } else if (i == boxDevices.size() - 1) {
                                                unboundDevices.add(new YYCanBindDevice(0, deviceBind.getPhysicalDeviceId(), deviceBind.getSubDomainId()));
                                            }
                                        }
                                    }
                                }else{
                                    otherDevices.add(new YYCanBindDevice(0,  deviceBind.getPhysicalDeviceId(), deviceBind.getSubDomainId()));
                                }
                            }
                        }
                        // The output order is unbound devices, then bound devices, then other
                        // subdomains. When there are no bound boxes, the subdomain-6562 devices are
                        // already in the result, ahead of these groups.
                        canBindDevices.addAll(unboundDevices);
                        canBindDevices.addAll(boundDevices);
                        canBindDevices.addAll(otherDevices);
                        // An empty result is reported as onFailure(0) rather than as an empty
                        // success.
                        if (canBindDevices.size() <= 0) {
                            Log.e("配网", "  mACDeviceActivator.startAbleLink(ssuccessmCanBindDevice.size() <= 0");
                            callBack.onFailure(0);
                        } else {
                            Log.e("配网", "  mACDeviceActivator.startAbleLink(ssuccessm   } else {");
                            callBack.onSuccess(canBindDevices);
                        }
                    }

                    // getBindedDevices reports only through onSuccess, so neither failure method
                    // is reached from it.
                    @Override
                    public void onFailure(int code) {

                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });


            }

            @Override
            public void error(ACException e) {
                // Activation errors reach the caller with the SDK's error code.
                callBack.onFailure(e.getErrorCode());
                Log.e("配网", "  mACDeviceActivator.startAbleLink(ssuccessm   } else {error"+e.toString());
            }
        });
    }

    @Override
    public void stop(ACDeviceActivator mACDeviceActivator, BaseCallBack callBack) {
        // Reports success straight after asking the activator to stop, without waiting for any
        // confirmation.
        mACDeviceActivator.stopAbleLink();
        callBack.onSuccess();
    }
}
