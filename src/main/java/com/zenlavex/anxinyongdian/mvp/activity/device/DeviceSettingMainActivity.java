package com.zenlavex.anxinyongdian.mvp.activity.device;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.entitys.DevicesStateInterface;
import com.zenlavex.anxinyongdian.mvp.activity.fragment.DeviceSetParaFragment;
import com.zenlavex.anxinyongdian.mvp.adapters.DeviceSetParaAdapter;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.callback.RunningCallBack;
import com.zenlavex.anxinyongdian.mvp.model.DevicestateModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IDevicestateModel;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

/**
 * One breaker's readings and settings (opened by DeviceActivity.toParticulars with the extras
 * "DeviceParamInfo", "BoxDevice" and "Norms"), with the ways to its electricity statistics and to
 * the box's users.
 */
public class DeviceSettingMainActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout readings;
    private DeviceParamInfo mDeviceParamInfo;
    private BoxDevice boxDevice;
    private long mNorms;
    private IDevicestateModel devicestateModel = new DevicestateModel();

    @Override
    protected int setLayoutId() {
        return R.layout.mvp_activity_device_setting;
    }

    @Override
    public boolean openLock() {
        return true;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        readings = (LinearLayout) findViewById(R.id.box_readings);
        mDeviceParamInfo = (DeviceParamInfo) getIntent().getSerializableExtra("DeviceParamInfo");
        boxDevice = (BoxDevice) getIntent().getSerializableExtra("BoxDevice");
        mNorms = getIntent().getLongExtra("Norms", 32);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar).init();
        initToolBar(toolbar, mDeviceParamInfo.getLineName() == null ? boxDevice.getName() : mDeviceParamInfo.getLineName(), R.drawable.ic_back);
    }

    @Override
    protected void initBaseData() {
        showReadings(mDeviceParamInfo);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.box_setting_container, DeviceSetParaFragment.newInstance(mDeviceParamInfo, mNorms))
                .commitNow();
        findViewById(R.id.box_setting_ele).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceSettingMainActivity.this, DeviceEleActivity.class);
                intent.putExtra("DeviceParamInfo", mDeviceParamInfo);
                startActivityForResult(intent, DeviceSetParaAdapter.REQUEST_CODE_ELE_ACTIVITY);
            }
        });
        findViewById(R.id.box_setting_users).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceSettingMainActivity.this, DeviceUsersActivity.class);
                intent.putExtra("BoxDevice", boxDevice);
                startActivity(intent);
            }
        });
    }

    /** Reads the breaker again (after a save) and shows what the box now holds. */
    public void reload() {
        devicestateModel.getParamInfo(mDeviceParamInfo, new RunningCallBack<DeviceParamInfo>() {
            @Override
            public void onSuccess(DeviceParamInfo mData, int code) {
                mDeviceParamInfo = mData;
                showReadings(mData);
            }
        });
    }

    private void showReadings(DeviceParamInfo info) {
        readings.removeAllViews();
        for (DevicesStateInterface reading : devicestateModel.getDevicesStateInterfaces(info)) {
            TextView textView = new TextView(this);
            textView.setText(reading.getName() + "  " + reading.getValue() + reading.getUnits());
            readings.addView(textView);
        }
    }
}
