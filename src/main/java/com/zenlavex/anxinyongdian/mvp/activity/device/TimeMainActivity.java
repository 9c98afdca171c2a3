package com.zenlavex.anxinyongdian.mvp.activity.device;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.entitys.DeviceSwitchStateAll;
import com.zenlavex.anxinyongdian.mvp.adapters.DeviceTimerAdapter;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceTimerBean;
import com.zenlavex.anxinyongdian.mvp.callback.ResultCallBack;
import com.zenlavex.anxinyongdian.mvp.model.DevicestimerModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IDevicestimerModel;
import com.zenlavex.anxinyongdian.mvp.utils.TimerTaskUtils;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The timers of a box's breakers (extras "parameter" and "deviceSwitchStateAll"), each turned on
 * and off from its row.
 */
public class TimeMainActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView timerList;
    private BoxDevice boxDevice;
    private List<DeviceSwitchStateAll> deviceSwitchStateAll;
    private List<DeviceTimerBean> timers = new ArrayList<>();
    private DeviceTimerAdapter adapter;
    private IDevicestimerModel devicestimerModel = new DevicestimerModel();

    @Override
    protected int setLayoutId() {
        return R.layout.mvp_activity_time;
    }

    @Override
    public boolean openLock() {
        return true;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        timerList = (RecyclerView) findViewById(R.id.box_timer_list);
        boxDevice = (BoxDevice) getIntent().getSerializableExtra("parameter");
        deviceSwitchStateAll = getIntent().getParcelableArrayListExtra("deviceSwitchStateAll");
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar).init();
        initToolBar(toolbar, "定时", R.drawable.ic_back);
    }

    @Override
    protected void initBaseData() {
        timerList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceTimerAdapter(this, timers);
        adapter.setClickListener(new DeviceTimerAdapter.ClickListener() {
            @Override
            public void Click(DeviceTimerBean deviceTimerBean, DeviceTimerAdapter.myViewHolder holder, int option) {
                if (option == DeviceTimerAdapter.BUTTONCLICK) {
                    openTimer(deviceTimerBean);
                } else {
                    showToast(TimerTaskUtils.getZhouqi(deviceTimerBean) + " " + TimerTaskUtils.getShijian(deviceTimerBean));
                }
            }
        });
        timerList.setAdapter(adapter);
        showProgressDialog("加载中");
        load(0);
    }

    /** Loads the timers breaker by breaker, so the list keeps the breakers' order. */
    private void load(final int index) {
        if (index >= deviceSwitchStateAll.size()) {
            dissmissProgressDialog();
            adapter.setInfoData(timers);
            if (timers.isEmpty()) {
                showToast("暂无定时");
            }
            return;
        }
        DeviceParamInfo line = new DeviceParamInfo();
        line.setPhysicalDeviceId(boxDevice.getPhysicalDeviceId());
        line.setDeviceId(boxDevice.getDeviceId());
        line.setDeviceType(deviceSwitchStateAll.get(index).getDeviceType());
        line.setLineId(deviceSwitchStateAll.get(index).getLineId());
        devicestimerModel.getTimerTask(line, new ResultCallBack<List<DeviceTimerBean>>() {
            @Override
            public void onSuccess(List<DeviceTimerBean> mData) {
                timers.addAll(mData);
                load(index + 1);
            }

            @Override
            public void onFailure(int code) {
                showToast("获取定时失败");
                load(index + 1);
            }
        });
    }

    private void openTimer(DeviceTimerBean bean) {
        showProgressDialog("设置中");
        devicestimerModel.openTimer(bean, new ResultCallBack<DeviceTimerBean>() {
            @Override
            public void onSuccess(DeviceTimerBean mData) {
                dissmissProgressDialog();
                adapter.setInfoData(timers);
                showToast(mData.getIsControl() == 1 ? "定时已开启" : "定时已关闭");
            }

            @Override
            public void onFailure(int code) {
                dissmissProgressDialog();
                if (code == 103) {
                    showToast("定时时间已过，无法开启");
                } else {
                    showToast(code == 100 ? "关闭定时失败" : "开启定时失败");
                }
            }
        });
    }
}
