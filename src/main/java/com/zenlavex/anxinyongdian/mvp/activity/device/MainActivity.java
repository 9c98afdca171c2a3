package com.zenlavex.anxinyongdian.mvp.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bradalin.utils.PreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.activity.user.FeedbackActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.UserInfomationActivity;
import com.zenlavex.anxinyongdian.mvp.adapters.MainBoxAdapter;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.TotalEleInfo;
import com.zenlavex.anxinyongdian.mvp.model.MainModel;
import com.zenlavex.anxinyongdian.mvp.presenter.MainPresenter;
import com.zenlavex.anxinyongdian.mvp.views.IMainView;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;
import java.util.Locale;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The main screen: the user's name and icon (opening the profile), the lock switch, the live total
 * electricity, the boxes (each opening its box screen) or the add view when there is none, and the
 * menu to add a box, the messages, the feedback and logout. A "com.icon_change" broadcast reloads
 * the boxes (extra "com.icon_change_name_and_icon" 2) or the user's name and icon.
 */
public class MainActivity extends BaseActivity implements IMainView, View.OnClickListener {
    private Toolbar toolbar;
    private CircleImageView userIcon;
    private TextView userName;
    private TextView totalEle;
    private SwitchCompat lockSwitch;
    private View addView;
    private RecyclerView deviceList;
    private MainBoxAdapter mainBoxAdapter;
    private MainPresenter mainPresenter;
    private MainModel.myTimerThread timerThread;
    private boolean hasBoxes;
    private int openedPosition = -1;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        userIcon = (CircleImageView) findViewById(R.id.user_icon);
        userName = (TextView) findViewById(R.id.user_name);
        totalEle = (TextView) findViewById(R.id.main_total_ele);
        lockSwitch = (SwitchCompat) findViewById(R.id.main_lock);
        addView = findViewById(R.id.main_add_view);
        deviceList = (RecyclerView) findViewById(R.id.device_list);
        userIcon.setOnClickListener(this);
        userName.setOnClickListener(this);
        findViewById(R.id.main_add_device).setOnClickListener(this);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        mainBoxAdapter = new MainBoxAdapter(this, new MainBoxAdapter.ClickListener() {
            @Override
            public void Click(BoxDevice boxDevice, int position) {
                openedPosition = position;
                Intent intent = new Intent(MainActivity.this, DeviceActivity.class);
                intent.putExtra("parameter", boxDevice);
                startActivity(intent);
            }
        });
        deviceList.setAdapter(mainBoxAdapter);
        mainPresenter = new MainPresenter(this);
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.putBoolean(MainActivity.this, "lockState", isChecked);
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar).init();
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void initBaseData() {
        registerReceiver(iconReceiver, new IntentFilter("com.icon_change"));
        showProgressDialog("加载中");
        mainPresenter.loadData(1);
    }

    @Override
    public boolean openLock() {
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (hasBoxes) {
            startTimer();
            if (openedPosition >= 0) {
                mainPresenter.toRun(openedPosition);
            }
        }
    }

    @Override
    protected void onStop() {
        stopTimer();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        unregisterReceiver(iconReceiver);
        super.onDestroy();
    }

    private void startTimer() {
        timerThread = mainPresenter.toRun(timerThread);
        timerThread.start();
    }

    private void stopTimer() {
        if (timerThread != null) {
            timerThread.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_add:
                mainPresenter.toActivity(AddDeviceActivity.class);
                return true;
            case R.id.main_menu_message:
                mainPresenter.toActivity(MessageActivity.class);
                return true;
            case R.id.main_menu_feedback:
                mainPresenter.toActivity(FeedbackActivity.class);
                return true;
            case R.id.main_menu_logout:
                mainPresenter.loginOut();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_icon:
            case R.id.user_name:
                mainPresenter.toActivity(UserInfomationActivity.class);
                break;
            case R.id.main_add_device:
                mainPresenter.toActivity(AddDeviceActivity.class);
                break;
        }
    }

    @Override
    public void setUserNick(String name) {
        userName.setText(name);
    }

    @Override
    public void setUserIcon(String icon) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.icon_tourists);
        options.error(R.mipmap.icon_tourists);
        Glide.with(this).load(icon).apply(options).into(userIcon);
    }

    @Override
    public void setSwitch(boolean state) {
        lockSwitch.setChecked(state);
    }

    @Override
    public void show(int code) {
        dissmissProgressDialog();
    }

    @Override
    public View getADDView() {
        return addView;
    }

    @Override
    public View getDeviceListeView() {
        return deviceList;
    }

    @Override
    public void initAdapter(List<BoxDevice> boxDevices, int index) {
        hasBoxes = true;
        mainBoxAdapter.setBoxDevices(boxDevices);
        startTimer();
    }

    @Override
    public void runTotalEle(final int total, final int position, final TotalEleInfo totalEleInfo, int totalNumber) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainBoxAdapter.setTotalEleInfo(position, totalEleInfo);
                totalEle.setText(String.format(Locale.CHINA, "%.1f", total / 10.0));
            }
        });
    }

    @Override
    public void runTotalEle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainBoxAdapter.notifyDataSetChanged();
            }
        });
    }

    private BroadcastReceiver iconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("com.icon_change_name_and_icon", 0) == 2) {
                mainPresenter.loadData(2);
            } else {
                mainPresenter.refreshIcon();
            }
        }
    };
}
