package com.zenlavex.anxinyongdian.mvp.activity.device;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.bradalin.service.ACDeviceUser;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.adapters.DeviceBingUserListAdapter;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The users bound to a box (extra "BoxDevice"); its admin can unbind the others.
 */
public class DeviceUsersActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView userList;
    private BoxDevice boxDevice;
    private DeviceBingUserListAdapter adapter;

    @Override
    protected int setLayoutId() {
        return R.layout.mvp_activity_device_users;
    }

    @Override
    public boolean openLock() {
        return true;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        userList = (RecyclerView) findViewById(R.id.box_user_list);
        boxDevice = (BoxDevice) getIntent().getSerializableExtra("BoxDevice");
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar).init();
        initToolBar(toolbar, "设备用户", R.drawable.ic_back);
    }

    @Override
    protected void initBaseData() {
        userList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceBingUserListAdapter(this, new ArrayList<ACDeviceUser>());
        userList.setAdapter(adapter);
        showProgressDialog("加载中");
        CommandSet.getBoxUsers(boxDevice.getDeviceId(), new CommandCallBack<List<ACDeviceUser>>() {
            @Override
            public void onSucceed(List<ACDeviceUser> result) {
                dissmissProgressDialog();
                adapter.refresh(new ArrayList<>(result));
            }

            @Override
            public void onError(int error) {
                dissmissProgressDialog();
                showToast("获取用户失败");
            }
        });
    }
}
