/*
 * Drives the main device screen. The constructor reads the cached user and shows the nickname, the
 * lock switch and the avatar. loadData fetches the device list into boxDevices. Both toRun methods
 * send live power queries for those devices through MainModel, and runningCallBack passes the
 * results back to the view. loginOut either resets a type-4 session locally or logs out on the
 * server first, then returns to LoginActivity.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.application.MyApplication;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.activity.user.LoginActivity;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.TotalEleInfo;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.QuerySentCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.RunningTotalCallBack;
import com.zenlavex.anxinyongdian.mvp.model.MainModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IMainModel;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.mvp.views.IMainView;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import java.util.List;

public class MainPresenter {
    private IMainModel mainModel;
    /**
     * The activity passed in must also implement IMainView, because the constructor casts it.
     */
    private BaseActivity mainActivity;
    private IMainView iMainView;
    private YYUserInfo yyUserInfo;
    private List<BoxDevice> boxDevices;
    public MainPresenter(BaseActivity mainView) {
        this.iMainView=(IMainView)mainView;
        this.mainActivity=mainView;
        mainModel=new MainModel(mainView);
        // The result is dereferenced without a check, so a user must already be cached, as the
        // login flows do before they open this screen.
        yyUserInfo= UserUtils.getUserCache(mainView);
        iMainView.setUserNick(yyUserInfo.getUserName());
        iMainView.setSwitch(PreferencesUtils.getBoolean(mainView, "lockState"));
        loadIcon();

    }
    public void toActivity(Class<? extends BaseActivity> clazz){
        Intent intent=new Intent(mainActivity,clazz);
        mainActivity.startActivity(intent);

    }

    public void setSwitch(boolean state){
        iMainView.setSwitch(state);
    }

    public void loginOut(){
        // For login type 4 there is no server logout. The method clears notifications, resets the
        // type to 0 and returns to the login screen.
        if (PreferencesUtils.getInt(mainActivity, Constants.LOGIN_TYPE_LAST,0)==4){
            if(MyApplication.mNotificationManager!=null)
                MyApplication.mNotificationManager.cancelAll();
            PreferencesUtils.putInt(mainActivity, Constants.LOGIN_TYPE_LAST,0);
            Intent intent=new Intent(mainActivity,LoginActivity.class);
            mainActivity.startActivity(intent);
            mainActivity.finish();
        }
        else {
            // Other sessions are logged out on the server first. The two failure callbacks are
            // empty, so on failure the user stays on this screen.
            mainModel.logOut(yyUserInfo, new BaseCallBack() {
                @Override
                public void onSuccess() {
                    if(MyApplication.mNotificationManager!=null)
                        MyApplication.mNotificationManager.cancelAll();
                    Intent intent=new Intent(mainActivity,LoginActivity.class);
                    mainActivity.startActivity(intent);
                    mainActivity.finish();
                }

                @Override
                public void onFailure(int code) {

                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }

    public void refreshIcon(){
        // Rereads the cache, so changes saved by other screens replace the copy loaded at
        // construction.
        yyUserInfo= UserUtils.getUserCache(mainActivity);
        iMainView.setUserIcon(yyUserInfo.getAvatarPath());
        iMainView.setUserNick(yyUserInfo.getUserName());
    }
    public void loadIcon(){
        // With no local avatar, the icon is downloaded. An empty result or an error falls back to
        // thirdPath, the QQ or WeChat picture URL set at login.
        if(yyUserInfo.getAvatarPath()==null||yyUserInfo.getAvatarPath().equals("")){
            mainModel.downIcon(yyUserInfo, new PayloadCallback<String>() {
                @Override
                public void success(String iconPath) {
                    // The result is saved even when it is empty, before the fallback is chosen.
                    mainModel.saveIcon(yyUserInfo,iconPath);
                    if(iconPath==null||"".equals(iconPath)){
                        iMainView.setUserIcon(yyUserInfo.getThirdPath());
                    }
                    else {
                        iMainView.setUserIcon(iconPath);
                    }

                }

                @Override
                public void error(ACException e) {
                    iMainView.setUserIcon(yyUserInfo.getThirdPath());
                }
            });
        }
        else{
            iMainView.setUserIcon(yyUserInfo.getAvatarPath());
        }
    }

    public void loadData(final int index){
        mainModel.initData(new LoginCallBack<List<BoxDevice>>() {
            @Override
            public void onSuccess(List<BoxDevice> devices) {
                // Index 2 is passed to show as 2, and every other index as 0.
                iMainView.show(index==2?2:0);
                // An empty list shows the add-device view. boxDevices is replaced only by a
                // non-empty list, so an empty result keeps the previous one.
                if(devices.size()==0){
                    iMainView.getADDView().setVisibility(View.VISIBLE);
                    iMainView.getDeviceListeView().setVisibility(View.GONE);
                }
                else {
                    iMainView.getADDView().setVisibility(View.GONE);
                    iMainView.getDeviceListeView().setVisibility(View.VISIBLE);
                    boxDevices=devices;
                    iMainView.initAdapter(boxDevices,index);
                }
            }

            @Override
            public void onFailure(int code) {
                iMainView.show(index==2?2:0);
                // A failure code of 0 shows the add-device view, as an empty list does. Other
                // codes leave both views as they are.
                if(code ==0){
                    iMainView.getADDView().setVisibility(View.VISIBLE);
                    iMainView.getDeviceListeView().setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(String msg) {
                iMainView.show(index==2?2:0);
            }
        }) ;

    }
    /**
     时时电量
     */
    RunningTotalCallBack<TotalEleInfo> runningCallBack=new RunningTotalCallBack<TotalEleInfo>() {
        @Override
        public void onSuccess(TotalEleInfo totalEleInfo,int total,int position,int totalNumber) {
            iMainView.runTotalEle(total,position,totalEleInfo,totalNumber);
        }

        @Override
        public void onSuccess() {
            iMainView.runTotalEle();
        }
    };

    /**
     * 发指令
     */
    QuerySentCallBack sendCallBack=new QuerySentCallBack() {
        @Override
        public void back(long data) {

        }
    };
    /**
     * 总电量时时发指令runnerable
     */
     public MainModel.myTimerThread toRun(Thread thread){
        return mainModel.toRun(thread, boxDevices.size(), new BaseCallBack() {
            @Override
            public void onSuccess() {
                Log.e("总电量MainPresenter","myTimerThread");
                mainModel.time(boxDevices,runningCallBack,sendCallBack);
            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }
    /**
     * 某一个灯时时发指令runnerable
     */
    public void toRun(int position){
        // Skips the query when no list has loaded, when the list is empty, or when position is
        // past its end.
        if(boxDevices!=null&&boxDevices.size()>0&&position<boxDevices.size()){
            mainModel.timeLive(boxDevices,position,runningCallBack,sendCallBack);
        }
    }
}
