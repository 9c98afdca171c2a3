/*
 * Drives the login screen: the constructor restores the cached user and the remember-password
 * checkbox, and the public methods sign in by account and password, by QQ or by WeChat through
 * LoginModel. The shared yyUserInfo collects QQ and WeChat results. Those flows end in addAlias,
 * which caches the user, records the login type and opens MainActivity. The cancelLog flag links
 * cancelLog() with the success callback of toLogin: when it is set, a login that succeeds is
 * logged out again instead of kept. Account login records type 1, QQ records 2 and WeChat records
 * 3 under Constants.LOGIN_TYPE_LAST.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import android.content.Intent;
import android.util.Log;
import android.widget.CompoundButton;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.application.MyApplication;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.activity.device.MainActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.LoginActivity;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.entitys.JsonManager;
import com.zenlavex.anxinyongdian.mvp.bean.QQInfo;
import com.zenlavex.anxinyongdian.mvp.bean.QQuserInfo;
import com.zenlavex.anxinyongdian.mvp.bean.WXuserInfo;
import com.zenlavex.anxinyongdian.mvp.bean.WeixinInfo;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.model.LoginModel;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.mvp.utils.UtileEorr;
import com.zenlavex.anxinyongdian.mvp.views.ILoginView;
import com.zenlavex.anxinyongdian.utils.CheckNetConnection;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class LoginPresenter {
    private ILoginView loginView;
    private LoginModel loginModel;
    private LoginActivity activity;
    private YYUserInfo yyUserInfo;
    /**
     * Starts true and is cleared only by toLogin. A success callback that arrives while it is true
     * is undone by a logout.
     */
    private boolean cancelLog=true;
    private UserInfo mUserInfo;
    /**
     * The view must be a LoginActivity, which is also used as the ILoginView and as the Context
     * for preferences and navigation.
     */
    public LoginPresenter(LoginActivity view) {
        this.activity=view;
        this.loginView=view;
        loginModel=new LoginModel(view);
        yyUserInfo=UserUtils.getUserCache(view);
        // An empty cache gives a blank user, so every later call here can dereference yyUserInfo.
        if(yyUserInfo==null){
            yyUserInfo=new YYUserInfo();

        }
        // Runs before setUserInfo so the view never receives a cached password when remembering is
        // off.
        passwordOperation(yyUserInfo);
        loginView.setUserInfo(yyUserInfo);
    }

    /**
     checkox记住密码
     */
    public void rememberPassword(boolean remeber){
        // The key is spelled "remeber_password". getRememberPassword must read the same spelling,
        // or the flag reads as false.
        PreferencesUtils.putBoolean(activity,"remeber_password",remeber);
    }

    /**
     获取记住密码
     */
    public boolean getRememberPassword(){
        return PreferencesUtils.getBoolean(activity,
                "remeber_password",false);
    }

    /**
     chenckbox操作
     */
    private void passwordOperation(YYUserInfo yyUserInfo){
        // setChecked runs before the listener below is attached, so restoring the state does not
        // write the flag back. For example, a stored flag of true with a cached password of ""
        // ends unchecked with false stored, and the password stays blank.
        loginView.getChechBox().setChecked(getRememberPassword());
        if(yyUserInfo.getUserPsd() == null || yyUserInfo.getUserPsd().equals("")){
            loginView.getChechBox().setChecked(false);
            rememberPassword(false);
        }

        if(!loginView.getChechBox().isChecked()){
            yyUserInfo.setUserPsd("");
        }

        // From here on, every user toggle is saved at once, before any login is tried.
        loginView.getChechBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                rememberPassword(isChecked);
            }
        });
    }


    /**
     * 取消登录
     */
    public void cancelLog(boolean cancelLog) {
        activity.showProgressDialog("取消登录");
        this.cancelLog = cancelLog;
    }
    public boolean getCancelState(){
        return cancelLog;
    }
    /**
     * 登录
     */
    public void toLogin() {
        // Cleared first so a cancel left over from an earlier attempt does not log out this one.
        cancelLog=false;
        // Without a connection, the method shows the network message and returns without calling
        // the model.
        if (!new CheckNetConnection(activity).isConnectingToInternet()){
            loginView.show("网络异常");
            return;
        }
        loginModel.check(loginView.getAccount(),loginView.getPsd(), new LoginCallBack<YYUserInfo>() {
            @Override
            public void onSuccess(final YYUserInfo user) {
                // The user cancelled while the request was in flight, so the fresh session is
                // logged out. All three outcomes close the dialog and show the same cancel
                // message.
                if(cancelLog){
                    loginModel.logOut(activity, user, new BaseCallBack() {
                        @Override
                        public void onSuccess() {
                            activity.dissmissProgressDialog();
                            loginView.show("取消登录");
                        }

                        @Override
                        public void onFailure(int code) {
                            activity.dissmissProgressDialog();
                            loginView.show("取消登录");
                        }

                        @Override
                        public void onFailure(String msg) {
                            activity.dissmissProgressDialog();
                            loginView.show("取消登录");
                        }
                    });
                }
                else{
                    // The cache keeps the password only when it is to be remembered, as at logout.
                    if (!loginView.getChechBox().isChecked()) {
                        user.setUserPsd("");
                    }
                    // The cache, the last login account and the user id are stored before
                    // MainActivity starts, so the next screen can read them.
                    UserUtils.saveUserCache(activity,user);
                    UserUtils.saveLoginUser(activity,user.getUserAccount());
                    PreferencesUtils.putLong(activity,"userid",user.getUserId());
                    /**
                     * 记住密码
                     */
                    rememberPassword(loginView.getChechBox().isChecked());
                    PreferencesUtils.putString(activity,"userpsw",loginView.getPsd());
                    /**
                     *记住登录方式
                     */
                    PreferencesUtils.putInt(activity,Constants.LOGIN_TYPE_LAST,1);
                    /**
                     * 调转到用户主界面
                     */
                    Intent intent=new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    // Finishing removes the login screen, so the back button does not return to
                    // it.
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int code) {
                // A code of 0 from the model means the request is under way and only opens the
                // "logging in" dialog. Code 2 is shown as 2 whether or not the account has logged
                // in here before. Any other code goes to show(int) unchanged.
                switch (code) {
                    case 2:
                        if(UserUtils.isLoginUser(activity,loginView.getAccount())){
                            loginView.show(2);
                        }
                        else {
                            loginView.show(2);
                        }
                        break;
                    case 0:
                        activity.showProgressDialog("登录中");
                        break;
                    default:
                        loginView.show(code);
                        break;
                }
            }

            @Override
            public void onFailure(String msg) {
                // A string failure sets the flag back to its idle value of true.
                cancelLog=true;
                loginView.show(msg);

            }


        });
    }

    /**
     * QQ登录
     */
    public void QQLogin(final IUiListener iUiListener) {
        loginModel.QQLogin(activity, new IUiListener() {
            @Override
            public void onComplete(Object loginResponse) {

                try {
                    final QQInfo mQQInfo = JsonManager.getInstance().getQQInfo(loginResponse.toString());
                    // setAccessToken takes the expiry as a string, so the number is appended to
                    // "".
                    loginModel.getmTencent().setAccessToken(mQQInfo.getAccess_token(), mQQInfo.getExpires_in() + "");
                    loginModel.getmTencent().setOpenId(mQQInfo.getOpenid());
                    activity.showProgressDialog("登录中");
                    // The UserInfo request is built from the token and openid set just above, so
                    // it must come after them.
                    mUserInfo=new UserInfo(activity,loginModel.getmTencent().getQQToken());
                    mUserInfo.getUserInfo(new IUiListener() {
                        @Override
                        public void onComplete(Object userInfoResponse) {
                            Log.e("获取qq用户信息","onComplete"+userInfoResponse);
                            try {
                                final QQuserInfo mQQuserInfo = JsonManager.getInstance().getQQuserInfo(String.valueOf(userInfoResponse));
                                loginModel.thirdLogin(mQQInfo, new PayloadCallback<ACUserInfo>() {
                                    @Override
                                    public void success(ACUserInfo acUserInfo) {
                                        yyUserInfo.setUserId(acUserInfo.getUserId());
                                        yyUserInfo.setThirdPath(mQQuserInfo.getFigureurl_qq_1());
                                        // The QQ nickname is written to the cloud account only
                                        // when that account has no name. Otherwise the cloud name
                                        // is kept.
                                        if(acUserInfo.getName()==null||"".equals(acUserInfo.getName())){
                                            yyUserInfo.setUserName(mQQuserInfo.getNickname());
                                            AC.accountMgr().changeNickName(mQQuserInfo.getNickname(), new VoidCallback() {
                                                @Override
                                                public void success() {
                                                    addAlias(2);
                                                    // A nickname equal to "kqttest" also sets the
                                                    // "kqt_test" preference.
                                                    if(mQQuserInfo.getNickname().equals("kqttest"))
                                                    PreferencesUtils.putBoolean(activity,"kqt_test",true);
                                                }

                                                @Override
                                                public void error(ACException e) {
                                                    addAlias(2); // signed in; the nickname is tried again next time
                                                }
                                            });
                                        }
                                        else {
                                            yyUserInfo.setUserName(acUserInfo.getName());
                                            addAlias(2);
                                        }
                                        // These writes run as soon as the cloud login succeeds,
                                        // before the nickname change or addAlias completes. The
                                        // cache therefore holds the id, avatar path and name even
                                        // if either of those fails.
                                        UserUtils.saveUserCache(activity,yyUserInfo);
                                        PreferencesUtils.putLong(activity,"userid",yyUserInfo.getUserId());
                                    }

                                    @Override
                                    public void error(ACException e) {
                                        Log.e("qqlogin", "1"+e.toString());
                                        loginModel.getmTencent().logout(activity); // so a new tap signs in to QQ again
                                        loginView.show(UtileEorr.GetErrorMsg(e.getErrorCode()));
                                    }
                                });
                            }catch (Exception e){
                                Log.e("qqlogin", "2"+e.toString());
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(UiError uiError) {
                            Log.e("获取qq用户信息","uiError"+uiError);
                            iUiListener.onError(uiError);

                        }

                        @Override
                        public void onCancel() {
                            Log.e("获取qq用户信息","onCancel");

                        }
                    });
                } catch (Exception e) {
                    activity.dissmissProgressDialog();
                    Log.e("qqlogin", "2"+e.toString());
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(UiError uiError) {
                iUiListener.onError(uiError);
            }

            @Override
            public void onCancel() {
                iUiListener.onCancel();
            }
        });
    }
    /**
     * Sends the shared yyUserInfo to the model, so it must already hold the id and name from a
     * third-party login. The type is saved as the last login type only on success. Failures just
     * close the dialog and show no message.
     */
    public void addAlias(final int type){
        loginModel.addAlias(yyUserInfo, new LoginCallBack<YYUserInfo>() {
            @Override
            public void onSuccess(YYUserInfo user) {
                UserUtils.saveUserCache(activity,user);
                UserUtils.saveLoginUser(activity,user.getUserAccount());
                // Keeps the stored flag in line with the checkbox for third-party logins as well.
                rememberPassword(loginView.getChechBox().isChecked());
                //记住登录方式
                PreferencesUtils.putInt(activity, Constants.LOGIN_TYPE_LAST, type);
                Intent intent=new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                activity.finish();
                // The dialog is closed after finish(), and any exception it throws is only
                // printed.
                try {
                    activity.dissmissProgressDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code) {
                try {
                    activity.dissmissProgressDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String msg) {
                try {
                    activity.dissmissProgressDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Does the cloud step of QQLogin with a WeChat token and profile that the caller has already
     * fetched, and ends in addAlias(3). On error it shows the message but makes no platform
     * logout, unlike QQ.
     */
    public void weixinLogin(final WeixinInfo mWeixinInfo, final WXuserInfo mWXuserInfo) {
        loginModel.thirdLogin(mWeixinInfo, new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo acUserInfo) {
                yyUserInfo.setUserId(acUserInfo.getUserId());
                yyUserInfo.setThirdPath(mWXuserInfo.getHeadimgurl());
                // The WeChat nickname is pushed to the cloud account only when that account has no
                // name.
                if(acUserInfo.getName()==null||"".equals(acUserInfo.getName())){
                    yyUserInfo.setUserName(mWXuserInfo.getNickname());
                    AC.accountMgr().changeNickName(mWXuserInfo.getNickname(), new VoidCallback() {
                        @Override
                        public void success() {
                            addAlias(3);
                            if(mWXuserInfo.getNickname().equals("kqttest"))
                                PreferencesUtils.putBoolean(activity,"kqt_test",true);
                        }

                        @Override
                        public void error(ACException e) {
                            addAlias(3); // signed in; the nickname is tried again next time
                        }
                    });
                }
                else {
                    yyUserInfo.setUserName(acUserInfo.getName());
                    addAlias(3);
                }
                // The cache is written right after the cloud login, as in QQLogin, without waiting
                // for addAlias.
                UserUtils.saveUserCache(activity,yyUserInfo);
                PreferencesUtils.putLong(activity,"userid",yyUserInfo.getUserId());
            }

            @Override
            public void error(ACException e) {
                    Log.e("qqlogin", "1"+e.toString());
                    loginView.show(UtileEorr.GetErrorMsg(e.getErrorCode()));
            }
        });
    }

    public void toActivity(Class<? extends BaseActivity> clazz){
        Intent intent=new Intent(activity,clazz);
        activity.startActivity(intent);

    }
    /**
     * Adds the given name as the "login" extra so the target screen can tell where it was opened
     * from.
     */
    public void toActivity(Class<? extends BaseActivity> clazz,String toActivityName){
        Intent intent=new Intent(activity,clazz);
        intent.putExtra("login",toActivityName);
        activity.startActivity(intent);

    }

    /**
     * On success, the method logs out of the cloud account manager and runs toLogin again with the
     * account and password now in the view. On error it shows the login-failed message.
     */
    public void setUserProfile(String key,String value){
        loginModel.setUserProfile(key, value, new VoidCallback() {
            @Override
            public void success() {
                MyApplication.getACAccountManager().logout();
                toLogin();
            }

            @Override
            public void error(ACException e) {
                loginView.show("登录失败");
            }
        });
    }
}
