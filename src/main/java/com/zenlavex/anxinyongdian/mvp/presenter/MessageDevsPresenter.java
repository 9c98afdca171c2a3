/*
 * Loads the device list through MainModel and passes it to the message-devices view. State 1 is
 * shown on success, and state 2 on either kind of failure.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import android.content.Intent;

import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.model.MainModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IMainModel;
import com.zenlavex.anxinyongdian.mvp.views.IMessageDevsView;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

public class MessageDevsPresenter {
    private IMainModel mainModel;
    private BaseActivity activity;
    private IMessageDevsView messageDevsView;
    private YYUserInfo yyUserInfo;
    private List<BoxDevice> boxDevices;
    public MessageDevsPresenter(BaseActivity activity) {
        // The activity must implement IMessageDevsView, or this cast fails at construction.
        this.messageDevsView=(IMessageDevsView)activity;
        this.activity=activity;
        mainModel=new MainModel(activity);
    }
    public void toActivity(Class<? extends BaseActivity> clazz){
        Intent intent=new Intent(activity,clazz);
        activity.startActivity(intent);
    }
    public void loadData(){
        mainModel.initData(new LoginCallBack<List<BoxDevice>>() {
            @Override
            public void onSuccess(List<BoxDevice> devices) {
                messageDevsView.show(1);
                boxDevices=devices; // an empty list empties the shown boxes too
                messageDevsView.initAdapter(boxDevices);

            }

            @Override
            public void onFailure(int code) {
                // On failure the adapter is not touched, so any list shown earlier stays.
                messageDevsView.show(2);
            }

            @Override
            public void onFailure(String msg) {
                messageDevsView.show(2);
            }
        }) ;

    }
}
