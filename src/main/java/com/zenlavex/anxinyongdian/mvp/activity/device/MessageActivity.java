package com.zenlavex.anxinyongdian.mvp.activity.device;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalin.service.ACObject;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.presenter.MessageDevsPresenter;
import com.zenlavex.anxinyongdian.mvp.views.IMessageDevsView;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Messages per box: the user's boxes, and the messages (events and warnings) of the box chosen.
 */
public class MessageActivity extends BaseActivity implements IMessageDevsView {
    private Toolbar toolbar;
    private LinearLayout boxes;
    private LinearLayout messages;
    private MessageDevsPresenter presenter;

    @Override
    protected int setLayoutId() {
        return R.layout.mvp_activity_message;
    }

    @Override
    public boolean openLock() {
        return true;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        boxes = (LinearLayout) findViewById(R.id.box_message_boxes);
        messages = (LinearLayout) findViewById(R.id.box_message_list);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar).init();
        initToolBar(toolbar, "消息", R.drawable.ic_back);
    }

    @Override
    protected void initBaseData() {
        presenter = new MessageDevsPresenter(this);
        showProgressDialog("加载中");
        presenter.loadData();
    }

    @Override
    public void show(int code) {
        dissmissProgressDialog();
        if (code == 2) {
            showToast("加载失败");
        }
    }

    @Override
    public void initAdapter(List<BoxDevice> boxDevices) {
        boxes.removeAllViews();
        for (final BoxDevice boxDevice : boxDevices) {
            Button button = new Button(this);
            button.setText(boxDevice.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMessages(boxDevice);
                }
            });
            boxes.addView(button);
        }
    }

    private void loadMessages(BoxDevice boxDevice) {
        showProgressDialog("加载中");
        CommandSet.queryMessages(boxDevice.getPhysicalDeviceId(), boxDevice.getDeviceId(), new CommandCallBack<ACObject>() {
            @Override
            public void onSucceed(ACObject result) {
                dissmissProgressDialog();
                messages.removeAllViews();
                List<ACObject> list = result.getList("messages");
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
                for (ACObject message : list) {
                    TextView textView = new TextView(MessageActivity.this);
                    textView.setText(format.format(new Date(message.getLong("time"))) + "  " + message.getString("text"));
                    messages.addView(textView);
                }
                if (list.isEmpty()) {
                    showToast("暂无消息");
                }
            }

            @Override
            public void onError(int error) {
                dissmissProgressDialog();
                showToast("加载失败");
            }
        });
    }
}
