package com.zenlavex.anxinyongdian.mvp.activity.device;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.entitys.DeviceParamInfo;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.DeviceEleCountInfoFace;
import com.zenlavex.anxinyongdian.mvp.callback.ResultCallBack;
import com.zenlavex.anxinyongdian.mvp.model.DeviceEleModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IDeviceEleModel;

import java.util.List;
import java.util.Locale;

/**
 * Electricity statistics of one breaker (extra "DeviceParamInfo") by day, month or year.
 */
public class DeviceEleActivity extends BaseActivity {
    private static final String[] SLOT = {"时", "日", "月"};
    private Toolbar toolbar;
    private TextView total;
    private LinearLayout values;
    private DeviceParamInfo mDeviceParamInfo;
    private IDeviceEleModel deviceEleModel = new DeviceEleModel();

    @Override
    protected int setLayoutId() {
        return R.layout.mvp_activity_device_ele;
    }

    @Override
    public boolean openLock() {
        return true;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        total = (TextView) findViewById(R.id.box_ele_total);
        values = (LinearLayout) findViewById(R.id.box_ele_values);
        mDeviceParamInfo = (DeviceParamInfo) getIntent().getSerializableExtra("DeviceParamInfo");
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar).init();
        initToolBar(toolbar, "用电统计", R.drawable.ic_back);
    }

    @Override
    protected void initBaseData() {
        int[] buttons = {R.id.box_ele_day, R.id.box_ele_month, R.id.box_ele_year};
        for (int i = 0; i < buttons.length; i++) {
            final int reportType = i;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load(reportType);
                }
            });
        }
        load(0);
    }

    /** reportType 0 the hours of today, 1 the days of this month, 2 the months of this year. */
    private void load(final int reportType) {
        showProgressDialog("加载中");
        deviceEleModel.loadData(this, "electricity", reportType, mDeviceParamInfo, System.currentTimeMillis(), new ResultCallBack<DeviceEleCountInfoFace>() {
            @Override
            public void onSuccess(DeviceEleCountInfoFace mData) {
                dissmissProgressDialog();
                values.removeAllViews();
                List<Long> counts = mData.getValues();
                long sum = 0;
                for (int i = 0; i < counts.size(); i++) {
                    sum += counts.get(i);
                    TextView textView = new TextView(DeviceEleActivity.this);
                    textView.setText(String.format(Locale.CHINA, "%d%s  %.1f kW·h", reportType == 0 ? i : i + 1, SLOT[reportType], counts.get(i) / 10.0));
                    values.addView(textView);
                }
                total.setText(String.format(Locale.CHINA, "合计 %.1f kW·h", sum / 10.0));
            }

            @Override
            public void onFailure(int code) {
                dissmissProgressDialog();
                showToast("获取用电数据失败");
            }
        });
    }
}
