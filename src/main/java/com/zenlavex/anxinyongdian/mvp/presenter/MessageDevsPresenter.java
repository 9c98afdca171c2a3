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
    private BaseActivity mainActivity;
    private IMessageDevsView iMainView;
    private YYUserInfo yyUserInfo;
    private List<BoxDevice> boxDevices;
    public MessageDevsPresenter(BaseActivity mainView) {
        this.iMainView=(IMessageDevsView)mainView;
        this.mainActivity=mainView;
        mainModel=new MainModel(mainView);
    }
    public void toActivity(Class<? extends BaseActivity> clazz){
        Intent intent=new Intent(mainActivity,clazz);
        mainActivity.startActivity(intent);
    }
    public void loadData(){
        mainModel.initData(new LoginCallBack<List<BoxDevice>>() {
            @Override
            public void onSuccess(List<BoxDevice> o) {
                iMainView.show(1);
                boxDevices=o; // an empty list empties the shown boxes too
                iMainView.initAdapter(boxDevices);

            }

            @Override
            public void onFailure(int coder) {
                iMainView.show(2);
            }

            @Override
            public void onFailure(String msg) {
                iMainView.show(2);
            }
        }) ;

    }
}
