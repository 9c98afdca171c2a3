/*
 * Serves one box's screen and its breakers. Reading all breaker states and live readings, and the
 * switch, rename and leakage-test commands for one row, go through CommandSet keyed by the box's
 * physical and device ids. A breaker's details need its rating from querySubDevs and then its
 * parameters from DevicestateModel. Every public method checks for a guest login, and a guest gets
 * local data, a local change or a view code in place of a command. Pushed changes flow only
 * between subscribe plus receiveSubscribe and unSubscribe, all keyed to the same three topics.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.DeviceTopic;
import com.bradalin.service.Receiver;
import com.bradalin.service.Topic;
import com.bradalin.service.TopicData;
import com.bradalin.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.entitys.DeviceRunPara;
import com.zenlavex.anxinyongdian.entitys.DeviceSwitchStateAll;
import com.zenlavex.anxinyongdian.entitys.SubDev;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.subscribeInfo;
import com.zenlavex.anxinyongdian.mvp.callback.RunningCallBack;
import com.zenlavex.anxinyongdian.mvp.model.DevicestateModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IDevicestateModel;
import com.zenlavex.anxinyongdian.mvp.utils.UtileTourists;
import com.zenlavex.anxinyongdian.mvp.views.IDeviceView;
import com.zenlavex.anxinyongdian.utils.Config;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The box screen's work: the breakers' states and live readings, the commands to one breaker, and
 * the changes the cloud pushes for the box (topics status, property and warning of its device id).
 * A guest (login type 4) works on UtileTourists' local data and sends nothing.
 */
public class DevicePresenter {
    /** Rated current taken when the box does not list a breaker's rating. */
    private static final long DEFAULT_NORMS = 32;

    private BaseActivity activity;
    /**
     * The activity must also implement IDeviceView, or construction fails with a
     * ClassCastException.
     */
    private IDeviceView iDeviceView;
    private BoxDevice boxDevice;
    private IDevicestateModel devicestateModel = new DevicestateModel();
    private List<Topic> topics;

    public DevicePresenter(BaseActivity activity, BoxDevice boxDevice) {
        this.activity = activity;
        this.iDeviceView = (IDeviceView) activity;
        this.boxDevice = boxDevice;
        // Built once from the box's device id, so subscribe and unSubscribe act on the same three
        // topics.
        topics = Arrays.<Topic>asList(DeviceTopic.status(Config.SUBDOMAIN, boxDevice.getDeviceId()),
                DeviceTopic.property(Config.SUBDOMAIN, boxDevice.getDeviceId()),
                DeviceTopic.warning(Config.SUBDOMAIN, boxDevice.getDeviceId()));
    }

    private boolean isGuest() {
        // Read from preferences on each call, so a login change takes effect at once; a missing
        // entry reads 0, which is not a guest.
        return PreferencesUtils.getInt(activity, Constants.LOGIN_TYPE_LAST, 0) == 4;
    }

    /** Loads every breaker's state; an error shows the reload dialog. */
    public void switchState() {
        if (isGuest()) {
            iDeviceView.setSwitchState(UtileTourists.getDeviceSwitchStateAll(activity));
            return;
        }
        CommandSet.queryDeviceSwitchState(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), new CommandCallBack<List<DeviceSwitchStateAll>>() {
            @Override
            public void onSucceed(List<DeviceSwitchStateAll> result) {
                iDeviceView.setSwitchState(result);
            }

            @Override
            public void onError(int error) {
                iDeviceView.show(1);
            }
        });
    }

    /** One poll of the live readings; a failed poll still keeps the poll going. */
    public void liveData() {
        if (isGuest()) {
            iDeviceView.setLiveData(UtileTourists.getDeviceRunPara(activity));
            return;
        }
        CommandSet.queryDeviceRunPara(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), new CommandCallBack<List<DeviceRunPara>>() {
            @Override
            public void onSucceed(List<DeviceRunPara> result) {
                iDeviceView.setLiveData(result);
            }

            @Override
            public void onError(int error) {
                // null tells the view that this poll failed.
                iDeviceView.setLiveData(null);
            }
        });
    }

    /** Switches a breaker to the other state. */
    public void sendCommand(final DeviceSwitchStateAll row) {
        // Any state other than 1 counts as off, so the target is on: state 0 gives on = true, and
        // state 1 gives false.
        final boolean on = row.getSwitchState() != 1;
        if (isGuest()) {
            // A guest's switch is flipped and saved locally, then code 8 is shown with no command
            // sent.
            row.setSwitchState(on ? 1 : 0);
            UtileTourists.savaDeviceSwitchStateAll(activity, row);
            iDeviceView.show(8);
            return;
        }
        CommandSet.setSwitch(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), row.getDeviceType(), row.getLineId(), on, new CommandCallBack<Boolean>() {
            @Override
            public void onSucceed(Boolean result) {
                // Only the switch state is passed; the three nulls mean the work, lock and remote
                // lock states are not given, as in a status push that lacks them.
                iDeviceView.SubscribeRefresh(row.getDeviceType(), row.getLineId(), null, null, null, on);
            }

            @Override
            public void onError(int error) {
                // The toast's text follows the on flag: one text for a failed switch-on and one
                // for a failed switch-off.
                activity.dissmissProgressDialog();
                activity.showToast(on ? "合闸失败" : "分闸失败");
            }
        });
    }

    /** Asks for a breaker's new name and keeps it in the cloud. */
    public void resetName(final DeviceSwitchStateAll row) {
        if (isGuest()) {
            iDeviceView.show(7);
            return;
        }
        final EditText editText = new EditText(activity);
        // The dialog opens on the current name, so it can be edited rather than retyped.
        editText.setText(row.getLineName());
        new AlertDialog.Builder(activity).setTitle("修改线路名称").setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String name = editText.getText().toString().trim();
                        // A name that is blank after trimming is refused with code 5, the same
                        // code as a failed cloud save.
                        if (name.length() == 0) {
                            iDeviceView.show(5);
                            return;
                        }
                        CommandSet.setLineName(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), row.getDeviceType(), row.getLineId(), name, new CommandCallBack<Boolean>() {
                            @Override
                            public void onSucceed(Boolean result) {
                                // The row takes the new name only after the box confirms it; the
                                // view then redraws that line with no state fields.
                                row.setLineName(name);
                                iDeviceView.SubscribeRefresh(row.getDeviceType(), row.getLineId(), null, null, null, null);
                            }

                            @Override
                            public void onError(int error) {
                                iDeviceView.show(5);
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** The leakage test: the breaker must be on; its outcome is pushed as a warning later. */
    public void LBshiyan(DeviceSwitchStateAll row) {
        // The breaker-on check comes before the guest check, so a guest whose breaker is off sees
        // code 3, not the guest toast.
        if (row.getSwitchState() != 1) {
            iDeviceView.show(3);
            return;
        }
        if (isGuest()) {
            activity.showToast("游客无法进行漏保实验");
            return;
        }
        // Code 6 is shown before the command goes out; code 2 follows when it is accepted, and
        // code 4 when it fails.
        iDeviceView.show(6);
        CommandSet.leakageTest(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), row.getDeviceType(), row.getLineId(), new CommandCallBack<Boolean>() {
            @Override
            public void onSucceed(Boolean result) {
                iDeviceView.show(2);
            }

            @Override
            public void onError(int error) {
                iDeviceView.show(4);
            }
        });
    }

    /** Reads a breaker's rating and its readings and settings, then opens the details. */
    public void getParamInfo(final DeviceSwitchStateAll row) {
        // Built before the guest check, so a guest's details carry the same ids and name as a real
        // box's.
        final DeviceParamInfo request = new DeviceParamInfo();
        request.setPhysicalDeviceId(boxDevice.getPhysicalDeviceId());
        request.setDeviceId(boxDevice.getDeviceId());
        request.setDeviceType(row.getDeviceType());
        request.setLineId(row.getLineId());
        request.setLineName(row.getLineName());
        if (isGuest()) {
            iDeviceView.toParticulars(request, DEFAULT_NORMS);
            return;
        }
        CommandSet.querySubDevs(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), new CommandCallBack<List<SubDev>>() {
            @Override
            public void onSucceed(List<SubDev> result) {
                long norms = DEFAULT_NORMS;
                for (SubDev subDev : result) {
                    if (subDev.getDeviceType() == row.getDeviceType() && subDev.getLineId() == row.getLineId()) {
                        norms = subDev.getNorms();
                    }
                }
                // A final copy is needed to use the rating inside the anonymous callback.
                final long mNorms = norms;
                devicestateModel.getParamInfo(request, new RunningCallBack<DeviceParamInfo>() {
                    @Override
                    public void onSuccess(DeviceParamInfo paramInfo, int code) {
                        // Only code 0 opens the details; any other code shows 9, the same as a
                        // failed rating lookup.
                        if (code == 0) {
                            iDeviceView.toParticulars(paramInfo, mNorms);
                        } else {
                            iDeviceView.show(9);
                        }
                    }
                });
            }

            @Override
            public void onError(int error) {
                iDeviceView.show(9);
            }
        });
    }

    /**
     * Shared by subscribe and unSubscribe, whose outcomes are dropped.
     */
    private static final VoidCallback IGNORE = new VoidCallback() {
        @Override
        public void success() {
        }

        @Override
        public void error(ACException e) {
        }
    };

    /** Subscribes to the box's pushed changes. */
    public void subscribe() {
        if (isGuest()) {
            return;
        }
        for (Topic topic : topics) {
            AC.deviceDataMgr().subscribe(topic, IGNORE);
        }
    }

    /** Takes the pushed changes of this box to the screen. */
    public void receiveSubscribe() {
        if (isGuest()) {
            return;
        }
        // unSubscribe takes this receiver off again by registering null.
        AC.deviceDataMgr().registerDataReceiver(receiver);
    }

    public void unSubscribe() {
        if (isGuest()) {
            return;
        }
        // Null removes this screen's receiver; then the topic objects built in the constructor are
        // unsubscribed.
        AC.deviceDataMgr().registerDataReceiver(null);
        for (Topic topic : topics) {
            AC.deviceDataMgr().unSubscribe(topic, IGNORE);
        }
    }

    /**
     * status: {deviceType, lineId, and whichever of switchState (bool), workState, lockState,
     * remotelockState changed}; property: a switch operation as subscribeInfo; warning:
     * {gateWayMacAddr, messageMeText}, handed on as the "com.loubao_shiyan" broadcast.
     */
    private Receiver<TopicData> receiver = new Receiver<TopicData>() {
        @Override
        public void onReceive(TopicData data) {
            // The key must equal the device id as text, so id 1001 needs key "1001"; pushes for
            // other boxes are ignored.
            if (!String.valueOf(boxDevice.getDeviceId()).equals(data.getKey())) {
                return;
            }
            try {
                if (Topic.STATUS.equals(data.getType())) {
                    JSONObject value = new JSONObject(data.getValue());
                    // deviceType and lineId must be present, since getLong throws when a key is
                    // missing; each of the other fields is passed as null when it is absent.
                    iDeviceView.SubscribeRefresh(value.getLong("deviceType"), value.getLong("lineId"),
                            value.has("workState") ? value.getLong("workState") : null,
                            value.has("lockState") ? value.getLong("lockState") : null,
                            value.has("remotelockState") ? value.getLong("remotelockState") : null,
                            value.has("switchState") ? value.getBoolean("switchState") : null);
                } else if (Topic.PROPERTY.equals(data.getType())) {
                    // Gson parses the whole value into subscribeInfo, which goes to the view's
                    // other SubscribeRefresh overload.
                    iDeviceView.SubscribeRefresh(new Gson().fromJson(data.getValue(), subscribeInfo.class));
                } else if (Topic.WARNING.equals(data.getType())) {
                    JSONObject value = new JSONObject(data.getValue());
                    Bundle bundle = new Bundle();
                    // Both gateWayMacAddr and messageMeText are required; a missing one throws and
                    // leads to the reload below.
                    bundle.putString("gateWayMacAddr", value.getString("gateWayMacAddr"));
                    // The MAC address goes in a Bundle under messageMe, and the text goes in as a
                    // plain extra.
                    Intent intent = new Intent("com.loubao_shiyan");
                    intent.putExtra("messageMe", bundle);
                    intent.putExtra("messageMeText", value.getString("messageMeText"));
                    activity.sendBroadcast(intent);
                }
            } catch (Exception e) {
                // Any malformed push, whether from org.json or Gson, makes the presenter reload
                // every breaker's state, so the screen is not left stale.
                switchState();
            }
        }
    };
}
