/*
 * Lists the switch lines of one gateway, passed in as a BoxDevice under the "parameter" extra, in
 * a pull-to-refresh RecyclerView and turns row taps into DevicePresenter or CommandSet calls.
 * Results come back through the IDeviceView methods: setSwitchState replaces the shared
 * deviceSwitchStateAll list and starts live-data polling, setLiveData repeats that poll every 4
 * seconds while isShow is true, and the SubscribeRefresh overloads patch single rows from pushed
 * updates. show maps numeric status codes to toasts and dialogs. A leakage test is watched by a 30
 * second TimeoutThread and by a broadcast receiver kept registered only between onResume and
 * onPause.
 */
package com.zenlavex.anxinyongdian.mvp.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.entitys.DeviceRunPara;
import com.zenlavex.anxinyongdian.entitys.DeviceSwitchStateAll;
import com.zenlavex.anxinyongdian.gen.DeviceListDao;
import com.zenlavex.anxinyongdian.gen.SQLManager;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.adapters.DeviceInfoAdapter;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.subscribeInfo;
import com.zenlavex.anxinyongdian.mvp.presenter.DevicePresenter;
import com.zenlavex.anxinyongdian.mvp.utils.DialogUtils;
import com.zenlavex.anxinyongdian.mvp.utils.UtileTourists;
import com.zenlavex.anxinyongdian.mvp.views.IDeviceView;
import com.zenlavex.anxinyongdian.utils.CL;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends BaseActivity implements IDeviceView {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @InjectView(R.id.device_list)
    RecyclerView mRecyclerView;

    /**
     * Current rows, shared by reference with the adapter and read by the click handler, the timer
     * menu and both SubscribeRefresh methods; null until setSwitchState receives a non-empty
     * result.
     */
    private List<DeviceSwitchStateAll> deviceSwitchStateAll;
    private DeviceInfoAdapter deviceInfoAdapter;
    private List<DeviceRunPara> deviceRunPara;
    private DevicePresenter mDevicePresenter;

    private final static long OPEN = 1L;
    private final static long CLOSE = 0L;
    /**
     * Click-type codes that DeviceInfoAdapter passes into Click; each selects one case of the
     * switch there.
     */
    private final static int RENAME = 1001;
    private final static int LBSHIYAN = 1002;
    private final static int SWITCHOPEN = 1003;
    private final static int MORE = 1004;
    private final static int CLIOKLONG = 1005;
    private final static int GUZHANG = 1006;
    private final static int ONLINE = 1007;

    private SoundPool sp;//声明一个SoundPool
    private int music;
    private boolean isShow = true;// 用于判断当前Activity是否已onStop
    /**
     * Posts the 4 second live-data polls scheduled in setLiveData.
     */
    private Handler handler = new Handler();
    private DeviceListDao deviceListDao;
    private BoxDevice boxDevice;
    /**
     * timerThread runs leakageTimeout; onStop and onDestroy close the timeout only while this
     * thread is still alive.
     */
    private Thread timerThread;
    private TimeoutThread leakageTimeout;
    /**
     * Created on the activity's thread, so handleMessage runs on the UI thread where the dialog
     * and toast can be touched; it only reacts to what=0, which TimeoutThread sends after 30
     * seconds.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dissmissProgressDialog();
                showToast("网络中断");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on refreshLayout having been injected by initView; starting the refresh runs the
        // listener set in initBaseData, which requests switch states after 2 seconds.
        refreshLayout.autoRefresh();
        // No load-more listener is set, so marking load-more finished keeps the list to pull-down
        // refresh alone.
        refreshLayout.setLoadmoreFinished(true);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.mvp_activity_device;
    }

    @Override
    protected void initView() {
        ButterKnife.inject(this);
        // The BoxDevice extra is required: initImmersionBar, initBaseData and the leakage receiver
        // all dereference boxDevice without a null check.
        boxDevice = (BoxDevice) getIntent().getSerializableExtra("parameter");
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar).transparentStatusBar().statusBarDarkFont(true, 0.1f).init();
        // boxDevice comes from the "parameter" extra read in initView, so that method must run
        // before this one.
        initToolBar(toolbar, boxDevice.getName(),R.drawable.ic_back);
    }

    @Override
    public boolean openLock() {
        return true;
    }

    @Override
    protected void initBaseData() {
        // The presenter gets this activity as its IDeviceView together with the gateway, so its
        // results come back through the view methods below.
        mDevicePresenter = new DevicePresenter(this, boxDevice);
        deviceListDao = SQLManager.getInstance(this).getmDaoSession().getDeviceListDao();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The 2000 ms delay keeps the refresh animation visible before switchState; the
                // animation is stopped by setSwitchState or show, which both call finishRefresh.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDevicePresenter.switchState();
                    }
                }, 2000);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // deviceSwitchStateAll is still null at this point; rows reach the adapter later through
        // setInfoData.
        deviceInfoAdapter = new DeviceInfoAdapter(this, deviceSwitchStateAll, boxDevice.getDeviceId());
        mRecyclerView.setAdapter(deviceInfoAdapter);

        deviceInfoAdapter.setClickListener(new DeviceInfoAdapter.ClickListener() {
            @Override
            public void Click(List<DeviceSwitchStateAll> deviceSwitchStateAlls, List<DeviceRunPara> liveList, int clickType, final int position) {
                try {
                    // A position past the end of the adapter's list falls to show(1), the
                    // data-error dialog; for example position 4 with a 3-item list. Negative
                    // positions pass this check and act as sentinels for SWITCHOPEN and CLIOKLONG;
                    // in other cases get(-1) throws and the catch below also calls show(1).
                    Log.e("数据出错提示", "position=" + position + "::::" + deviceSwitchStateAlls.size());
                    if (position < deviceSwitchStateAlls.size()) {
                        switch (clickType) {
                            case RENAME:
                                // Rename runs only when getLanOrCloud returns 0; any other value
                                // shows the not-supported-in-LAN-mode toast instead.
                                if (CL.getLanOrCloud(DeviceActivity.this) == 0) {
                                    mDevicePresenter.resetName(deviceSwitchStateAlls.get(position));
                                } else {
                                    showToast("此功能不支持局域网模式");
                                }
                                break;
                            case LBSHIYAN:
                                mDevicePresenter.LBshiyan(deviceSwitchStateAlls.get(position));
                                break;
                            case SWITCHOPEN:
                                // Position -1 is answered with the clear-fault-first toast and -2
                                // with the close-lock-control toast, and neither sends a command;
                                // otherwise the progress dialog stays up until a presenter
                                // callback dismisses it.
                                if (position == -1) {
                                    showToast("请先清除故障");
                                    return;
                                } else if (position == -2) {
                                    showToast("请先关闭锁控");
                                } else {
                                    showProgressDialog("开关");
                                    mDevicePresenter.sendCommand(deviceSwitchStateAlls.get(position));
                                }
                                break;
                            case MORE:
                                // toParticulars dismisses this dialog and opens the settings
                                // screen; show dismisses it too before any status toast, such as
                                // code 9's navigation failure.
                                showProgressDialog("跳转中");
                                mDevicePresenter.getParamInfo(deviceSwitchStateAlls.get(position));
                                break;
                            case GUZHANG:
                                showProgressDialog("解除故障");
                                // Clears the fault on the tapped line, addressed by gateway
                                // physical id, device id, and the row's device type and line id;
                                // both callbacks only close the dialog and toast, leaving the rows
                                // unchanged until a pushed update or refresh arrives.
                                CommandSet.cleanFault(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), deviceSwitchStateAll.get(position).getDeviceType(), deviceSwitchStateAll.get(position).getLineId(), new CommandCallBack<Boolean>() {
                                    @Override
                                    public void onSucceed(Boolean result) {
                                        dissmissProgressDialog();
                                        Toast.makeText(DeviceActivity.this, "解除故障成功", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(int error) {
                                        dissmissProgressDialog();
                                        Toast.makeText(DeviceActivity.this, "解除故障失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                            case CLIOKLONG:
                                if (position == -1) {
                                    // 本地锁挎被锁定
                                    showToast("请先关闭本地锁控");
                                } else {
                                    // 切换远程锁控
                                    showProgressDialog((deviceSwitchStateAll.get(position).getRemotelockState() == 1
                                            ? "关闭远程锁控"
                                            : "开启远程锁控"));
                                    // Login type 4 never reaches the device: the row is toggled in
                                    // memory, saved through UtileTourists and redrawn.
                                    if (PreferencesUtils.getInt(DeviceActivity.this, Constants.LOGIN_TYPE_LAST, 0) == 4) {
                                        //游客模式
                                        long remotelockState = deviceSwitchStateAll.get(position).getRemotelockState();
                                        // Toggle rule shared with the success path below: state 1
                                        // becomes 0 and keeps the switch state, any other state
                                        // becomes 1 and forces the switch to 0, so {remote 0,
                                        // switch 1} becomes {remote 1, switch 0}.
                                        deviceSwitchStateAll.get(position).setRemotelockState(remotelockState == 1 ? 0 : 1);
                                        deviceSwitchStateAll.get(position).setSwitchState(remotelockState == 1 ? deviceSwitchStateAll.get(position).getSwitchState() : 0);
                                        UtileTourists.savaDeviceSwitchStateAll(DeviceActivity.this, deviceSwitchStateAll.get(position));
                                        deviceInfoAdapter.setInfoData(deviceSwitchStateAll);
                                        dissmissProgressDialog();
                                    } else {
                                        // Sends 2 to lock when the current state is not 1 and 0 to
                                        // unlock; the row is toggled only in onSucceed, so a
                                        // failed command leaves the list unchanged.
                                        CommandSet.setRemoteLock(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), deviceSwitchStateAll.get(position).getDeviceType(), deviceSwitchStateAll.get(position).getLineId(), deviceSwitchStateAll.get(position).getRemotelockState() != 1 ? 2 : 0, new CommandCallBack<Boolean>() {
                                            @Override
                                            public void onSucceed(Boolean result) {
                                                long remotelockState = deviceSwitchStateAll.get(position).getRemotelockState();
                                                deviceSwitchStateAll.get(position).setRemotelockState(remotelockState == 1 ? 0 : 1);
                                                deviceSwitchStateAll.get(position).setSwitchState(remotelockState == 1 ? deviceSwitchStateAll.get(position).getSwitchState() : 0);
                                                deviceInfoAdapter.setInfoData(deviceSwitchStateAll);
                                                dissmissProgressDialog();
                                            }

                                            @Override
                                            public void onError(int error) {
                                                dissmissProgressDialog();
                                                // The failure text is chosen from the still
                                                // unchanged state: not 1 means opening failed, 1
                                                // means closing failed.
                                                showToast("" + (deviceSwitchStateAll.get(position).getRemotelockState() != 1
                                                        ? "开启远程锁控失败" : "关闭远程锁控失败"));
                                            }
                                        });
                                    }
                                }
                                break;
                            case ONLINE:
                                showToast("设备离线无法操作");
                                break;
                        }
                    } else {
                        show(1);
                    }
                } catch (Exception e) {
                    // Any exception in the handler, such as get(-1) for a sentinel position in a
                    // case that does not check for it, ends in the same data-error dialog.
                    e.printStackTrace();
                    show(1);
                }
            }
        });

        // Subscribing comes last, after the adapter and click listener exist, so pushed updates
        // reach a ready list.
        mDevicePresenter.subscribe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isShow is set back so setLiveData reposts again; a polling chain that ended while
        // stopped restarts through onRestart's switchState, whose result reaches setSwitchState
        // and calls liveData.
        isShow = true;
        mDevicePresenter.receiveSubscribe();
        // Registered on every onResume and unregistered in onPause, so one registration is active.
        IntentFilter filter = new IntentFilter("com.loubao_shiyan");
        this.registerReceiver(loubaoReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Unregistering comes before super.onPause; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this relies on
        // onResume having run first.
        unregisterReceiver(loubaoReceiver);
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from onStop reloads switch states, which also restarts live-data polling
        // through setSwitchState, and resubscribes after onStop's unSubscribe.
        mDevicePresenter.switchState();
        mDevicePresenter.subscribe();
    }

    @Override
    public void onStop() {
        // Stops pushed updates while hidden; onRestart subscribes again.
        mDevicePresenter.unSubscribe();
        if (timerThread != null && timerThread.isAlive()) {
            // A pending leakage timeout is silenced so its network-lost toast does not fire after
            // the activity has stopped.
            leakageTimeout.close();
        }
        super.onStop();
        // Once false, the next setLiveData call does not repost, which ends the 4 second polling
        // chain.
        isShow = false; // stop时置为false
    }

    @Override
    protected void onDestroy() {
        // Repeats onStop's cleanup; for an activity that was stopped first, unSubscribe and close
        // run a second time.
        mDevicePresenter.unSubscribe();
        if (timerThread != null && timerThread.isAlive()) {
            leakageTimeout.close();
        }
        super.onDestroy();
    }

    @Override
    public void show(int code) {
        // Every status code first ends a running pull-to-refresh.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        if ((code == 2 || code == 4) && leakageTimeout != null) {
            leakageTimeout.close(); // the leakage test's result ends its wait
        }
        if (code == 6) {
            // The leakage test starts a new timer thread for its result and replaces
            // leakageTimeout, so an older running thread can no longer be reached by close().
            leakageTimeout = new TimeoutThread();
            timerThread = new Thread(leakageTimeout);
            timerThread.start();
        }
        // The progress dialog is dismissed before the switch, so code 6 can show its own dialog
        // afterwards and keep it open.
        dissmissProgressDialog();
        switch (code) {
            case 1:
                // Only one data-error dialog is shown at a time; both buttons reset materialDialog
                // so a later error can show it again.
                if (materialDialog == null) {
                    try {
                        materialDialog = DialogUtils.showMyDialog(this, "提示", "数据出错", "重新加载", "取消", new DialogUtils.OnDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                // Reload restarts the refresh, which requests switch states, and
                                // resubscribes to updates.
                                refreshLayout.autoRefresh();
                                mDevicePresenter.subscribe();
                                mDevicePresenter.receiveSubscribe();
                                materialDialog = null;
                            }

                            @Override
                            public void onCancel() {
                                materialDialog = null;
                                // Cancel leaves the screen instead of retrying.
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                showToast("漏保实验成功");
                break;
            case 3:
                showToast("实验前，请将漏保开关合上");
                break;
            case 4:
                showToast("漏保实验失败");
                break;
            case 5:
                showToast("改名失败");
                break;
            case 6:
                showProgressDialog("漏保实验中");
                break;
            case 7:
                showToast("游客无改名权限");
                break;
            case 8:// 游客模式
                // Tourist mode reads rows from UtileTourists instead of the device;
                // deviceSwitchStateAll itself is not reassigned here.
                this.deviceInfoAdapter.setInfoData(UtileTourists.getDeviceSwitchStateAll(this));
                break;
            case 9:
                showToast("跳转失败，请重试");
                break;

        }
    }

    @Override
    public void setLiveData(List<DeviceRunPara> result) {
        // Null or empty results leave the shown values alone but still schedule the next poll.
        if (result != null && result.size() > 0) {
            if (deviceInfoAdapter != null) {
                deviceInfoAdapter.setLiveData(result);
            }
        }
        // Each result schedules the next liveData call 4000 ms later, so polling runs as a chain
        // of liveData, presenter, setLiveData, delay, liveData; the chain ends at the first result
        // that arrives while isShow is false.
        if (isShow) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDevicePresenter.liveData();
                }
            }, 4000);
        }
    }

    @Override
    public void setSwitchState(List<DeviceSwitchStateAll> result) {
        dissmissProgressDialog();
        // The refresh ends even when the result is empty.
        refreshLayout.finishRefresh();
        // An empty or null result keeps the previous rows and does not start live-data polling.
        if (result != null && result.size() > 0) {
            if (deviceInfoAdapter != null) {
                // The field is replaced only when the adapter exists, keeping the field and the
                // adapter on the same list.
                deviceSwitchStateAll = result;
                deviceInfoAdapter.setInfoData(result);
                // Starts the live-data polling chain that setLiveData keeps going.
                mDevicePresenter.liveData();
            }
        }
    }

    @Override
    public void toParticulars(DeviceParamInfo result, long mNorms) {
        dissmissProgressDialog();
        // The settings screen gets the parameter info, the gateway and the Norms value under fixed
        // extra keys.
        Intent intent = new Intent(DeviceActivity.this, DeviceSettingMainActivity.class);
        intent.putExtra("DeviceParamInfo", result);
        intent.putExtra("BoxDevice", boxDevice);
        intent.putExtra("Norms", mNorms);
        startActivity(intent);
    }

    /**
     * Applies one pushed update to every row matching both the line id and the device type; each
     * null argument means that field was not reported and is mapped to -1 so the row keeps its
     * value.
     */
    @Override
    public void SubscribeRefresh(long deviceTypes, long lineIds, Long workStates, Long lockStates, Long remotelockStates, Boolean switchStates) {
        dissmissProgressDialog();
        try {
            long remotelockState, workState, lockState;
            long deviceType = deviceTypes;
            long id = lineIds;
            workState = workStates == null ? -1 : workStates;
            lockState = lockStates == null ? -1 : lockStates;
            remotelockState = remotelockStates == null ? -1 : remotelockStates;
            if (deviceInfoAdapter != null) {
                for (int i = 0; i < deviceSwitchStateAll.size(); i++) {
                    if (deviceSwitchStateAll.get(i).getLineId() == id && deviceSwitchStateAll.get(i).getDeviceType() == deviceType) {

                        if (switchStates != null)
                            deviceSwitchStateAll.get(i).setSwitchState(switchStates ? 1 : 0);

                        // Reported values other than 1 collapse to 0: workStates 2 sets 0, 1 sets
                        // 1, and null leaves the row untouched.
                        if (workState != -1)
                            deviceSwitchStateAll.get(i).setWorkState(workState == 1 ? 1 : 0);
                        if (lockState != -1)
                            deviceSwitchStateAll.get(i).setLockState(lockState == 1 ? 1 : 0);
                        if (remotelockState != -1)
                            deviceSwitchStateAll.get(i).setRemotelockState(remotelockState == 1 ? 1 : 0);

                    }
                }
                // The adapter is redrawn once after the loop, even when no row matched.
                deviceInfoAdapter.setInfoData(deviceSwitchStateAll);
            }
        } catch (Exception e) {
            // Any failure, such as deviceSwitchStateAll still being null before the first load,
            // falls back to reloading all switch states.
            mDevicePresenter.switchState();
        }
    }

    /**
     * Same row matching as the overload above, but the fields arrive as primitives and -1 from a
     * getter means not reported.
     */
    @Override
    public void SubscribeRefresh(subscribeInfo mSubscribeInfo) {
        dissmissProgressDialog();
        try {
            long deviceType, workState, lockState, id = 0;
            deviceType = mSubscribeInfo.getDeviceType();
            id = mSubscribeInfo.getLineId();
            workState = mSubscribeInfo.getWorkState() == -1 ? -1 : mSubscribeInfo.getWorkState();
            lockState = mSubscribeInfo.getLockState() == -1 ? -1 : mSubscribeInfo.getLockState();
            boolean switchStates = mSubscribeInfo.isSwitchState();
            if (deviceInfoAdapter != null) {
                for (int i = 0; i < deviceSwitchStateAll.size(); i++) {
                    if (deviceSwitchStateAll.get(i).getLineId() == id && deviceSwitchStateAll.get(i).getDeviceType() == deviceType) {
                        // The switch state has no unreported value here and is written under the
                        // work-state check.
                        if (workState != -1)
                            deviceSwitchStateAll.get(i).setSwitchState(switchStates ? 1 : 0);
                        if (workState != -1)
                            deviceSwitchStateAll.get(i).setWorkState(workState == 1 ? 1 : 0);
                        if (lockState != -1)
                            deviceSwitchStateAll.get(i).setLockState(lockState == 1 ? 1 : 0);
                    }
                }
                deviceInfoAdapter.setInfoData(deviceSwitchStateAll);
            }
        } catch (Exception e) {
            // Falls back to a full switch-state reload on any failure, as the other overload does.
            mDevicePresenter.switchState();
        }
    }

    /**
     * Runs as a plain Runnable inside timerThread, so only run() matters: after 30 seconds, unless
     * closed, it posts what=0 to timeoutHandler, which drops the progress dialog and shows the
     * network-lost toast.
     */
    private class TimeoutThread extends Thread {
        @Override
        public void run() {
            // Thread.run with no target does nothing here; the work is the sleep below.
            super.run();
            try {
                // 30 * 1000 = 30000 ms; close() does not wake this sleep, it only suppresses the
                // message at the end.
                sleep(30 * 1000);
                Message msg = new Message();
                msg.what = 0;
                if (active) timeoutHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with no message sent.
                e.printStackTrace();
            }
        }

        /**
         * close() clears this flag, and run() then ends its 30 second wait without a message.
         */
        private boolean active = true;

        public void close() {
            active = false;
        }
    }

    /**
     * Handles leakage-test results broadcast with the com.loubao_shiyan action; because it is
     * registered only between onResume and onPause, it receives results only while the activity is
     * resumed.
     */
    private BroadcastReceiver loubaoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.loubao_shiyan")) {
                Bundle bundle = intent.getBundleExtra("messageMe");
                String messageMeText = intent.getStringExtra("messageMeText");
                // Only broadcasts whose bundle gateWayMacAddr equals this gateway's physical id
                // are handled; for those the dialog and the 30 second timeout end whatever the
                // text says.
                if (boxDevice.getPhysicalDeviceId().equals(bundle.getString("gateWayMacAddr"))) {
                    dissmissProgressDialog();
                    if (leakageTimeout != null) leakageTimeout.close();
                    Log.e("漏电实验", "" + messageMeText);
                    // Both remote-valid texts and the manual-valid text show success toasts, the
                    // remote-invalid text shows its own toast, and any other text only closes the
                    // dialog.
                    if (messageMeText.equals("远程漏电试验有效")) {
                        showToast("远程漏电试验成功");
                    } else if (messageMeText.equals("远程漏电试验失效")) {
                        showToast("远程漏电试验失效");
                    } else if (messageMeText.equals("手动漏电试验有效")) {
                        showToast("手动漏电试验成功");
                    } else if (messageMeText.equals("远程漏电试验通讯有效")) {
                        showToast("远程漏电试验成功");
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and returns false, skipping super's default handling for that
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回上一页面
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the timer item handled below.
        getMenuInflater().inflate(R.menu.mvp_menu_time, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_time) {
            // Login type 4 cannot open timers; other logins need a loaded, non-empty row list
            // first.
            if (PreferencesUtils.getInt(DeviceActivity.this, Constants.LOGIN_TYPE_LAST, 0) == 4) {
                showToast("游客无法进行定时");
            } else {
                if (deviceSwitchStateAll != null && deviceSwitchStateAll.size() > 0) {
                    Intent intent = new Intent(DeviceActivity.this, TimeMainActivity.class);
                    intent.putExtra("parameter", boxDevice);
                    // The cast requires the presenter's list to be an ArrayList of Parcelable
                    // rows; any other List type would throw ClassCastException here.
                    intent.putParcelableArrayListExtra("deviceSwitchStateAll", (ArrayList<? extends Parcelable>) deviceSwitchStateAll);
                    startActivity(intent);
                } else {
                    showToast("加载中");
                }
            }
        } else if (id == android.R.id.home) {
            // The toolbar's home arrow closes the screen like the back key.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
