/*
 * Drives phone/password and third-party login, plus logout, against the account service and the
 * push alias. A login runs check, then toLogin, then getUserProfile, then addAlias (possibly after
 * setUserProfile), with each step starting the next from its callback. The single YYUserInfo built
 * in check is filled along the way and finally handed to onSuccess. The mTencent field is set only
 * by QQLogin and is read by logOut and getmTencent.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.application.MyApplication;
import com.zenlavex.anxinyongdian.mvp.activity.user.LoginActivity;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.QQInfo;
import com.zenlavex.anxinyongdian.mvp.bean.WeixinInfo;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.callback.BaseCallBack;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.utils.MobileUtil;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.mvp.utils.UtileEorr;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.message.UTrack;

public class LoginModel {
    private BaseActivity activity;
    private Tencent mTencent;
    public LoginModel(BaseActivity activity){
        this.activity=activity;
    }
    /**
     * Validates before any network call. The account must be non-empty, at least 11 characters and
     * accepted by MobileUtil.isMobile. The password must be non-empty and at least 6 characters,
     * so a 5-character password stops here with a failure message.
     */
    public void check(final String account, final String psd, final LoginCallBack<YYUserInfo> callBack) {
        if (account == null || account.equals("")) {
            callBack.onFailure("账号为空");
            return;
        } else if (account.length() < 11 || !MobileUtil.isMobile(account)) {
            callBack.onFailure("账号错误");
            return;
        }
        if (psd == null || psd.equals("")) {
            callBack.onFailure("密码为空");
            return;
        } else if(psd.length()<6){
            callBack.onFailure("密码错误");
            return;
        }
        // Passes the integer 0 to onFailure before the login request is sent, while the validation
        // messages above use the string overload.
        callBack.onFailure(0);
        YYUserInfo yyUserInfo = new YYUserInfo();
        yyUserInfo.setUserAccount(account);
        yyUserInfo.setUserPhone(account);
        yyUserInfo.setUserPsd(psd);
        toLogin(yyUserInfo, callBack);
    }
    public void logOut(final BaseActivity activity, final YYUserInfo yyUserInfo, final BaseCallBack callBack){
        // mTencent is null unless QQLogin ran on this instance, so otherwise the QQ logout is
        // skipped.
        if(mTencent!=null)  {
            mTencent.logout(activity);
        }
        MyApplication.getPushAgent().deleteAlias(String.valueOf(yyUserInfo.getUserId()), "ablecloud", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                // The cache rewrite, account logout and callBack all happen only when alias
                // removal succeeds and the account manager exists. Otherwise callBack is never
                // called.
                if (isSuccess && null != MyApplication.getACAccountManager()) {
                    // A fresh object is cached, so only the account survives logout, plus the
                    // password when the remember-password preference is true. User id and name are
                    // dropped.
                    YYUserInfo cachedUser = new YYUserInfo();
                    cachedUser.setUserAccount(yyUserInfo.getUserAccount());
                    if (PreferencesUtils.getBoolean(activity, "remeber_password", false)) {
                        cachedUser.setUserPsd(yyUserInfo.getUserPsd());
                    }
                    UserUtils.saveUserCache(activity, cachedUser);
                    MyApplication.getACAccountManager().logout();
                    callBack.onSuccess();
                }
            }
        });
    }
    //登录查询用户信息
    private void toLogin(final YYUserInfo yyUserInfo, final LoginCallBack<YYUserInfo> callBack) {
        MyApplication.getACAccountManager().login(yyUserInfo.getUserAccount(), yyUserInfo.getUserPsd(), new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo acUserInfo) {
                // Copies id and name into the same object that later reaches onSuccess, so
                // addAlias uses this id.
                yyUserInfo.setUserId(acUserInfo.getUserId());
                yyUserInfo.setUserName(acUserInfo.getName());
                getUserProfile(yyUserInfo,callBack);
            }
            @Override
            public void error(ACException e) {
                Log.d("登录失败", "login" + e.toString());
                // The service error code is turned into a message by UtileEorr.GetErrorMsg.
                callBack.onFailure(UtileEorr.GetErrorMsg(e.getErrorCode()));
            }
        });
    }
    public void addAlias(final YYUserInfo yyUserInfo, final LoginCallBack<YYUserInfo> callBack) {
        // The alias is the numeric user id as a string, and only its success completes the login.
        MyApplication.getPushAgent().addAlias(String.valueOf(yyUserInfo.getUserId()), "ablecloud",
                new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        if (isSuccess) {
                            callBack.onSuccess(yyUserInfo);
                        } else {
                            Log.d("登录失败", "addAlias" + message);
                            callBack.onFailure("登录失败");
                        }
                    }
                });
    }

    private void forceUpdateRefreshToken(LoginCallBack callBack) {

    }

    public Tencent getmTencent() {
        return mTencent;
    }

    public void QQLogin(LoginActivity activity, IUiListener mListener) {
        mTencent = MyApplication.getmTencent();
        // Starts the QQ login only when there is no valid session. With a valid session, only a
        // log line is written and mListener is not called here.
        if (!mTencent.isSessionValid()) {
            Log.e("qq登录", "1");
            mTencent.login(activity, "all", mListener);
        } else {
            Log.e("qq登录", "2");
        }
    }

    public void thirdLogin(WeixinInfo mWeixinInfo, PayloadCallback<ACUserInfo> callback) {
        thirdLogin(2, mWeixinInfo.getAccess_token(), mWeixinInfo.getOpenid(), callback);
    }

    public void thirdLogin(QQInfo mQQInfo, PayloadCallback<ACUserInfo> callback) {
        thirdLogin(1, mQQInfo.getAccess_token(), mQQInfo.getOpenid(), callback);
    }

    /**
     * Type 1 maps to QQ and type 2 to WEIXIN, while any other type does nothing and the callback
     * never fires. openId goes before accessToken in the service call.
     */
    public void thirdLogin(int type, String accessToken, String openId, PayloadCallback<ACUserInfo> callback) {
        switch (type) {
            case 1:
                AC.accountMgr().loginWithOpenId(ACThirdPlatform.QQ, openId, accessToken, callback);
                break;
            case 2:
                AC.accountMgr().loginWithOpenId(ACThirdPlatform.WEIXIN, openId, accessToken, callback);
                break;

            default:
                break;
        }
    }
    //获取用户信息，手机号备注是否变化
    public void getUserProfile(final YYUserInfo yyUserInfo,final LoginCallBack<YYUserInfo> callBack){
        MyApplication.getACAccountManager().getUserProfile(new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject acObject) {
                String phoneMacId = acObject.getString("phoneMacId");
                String state = acObject.getString("state");
                // The state check runs first, so an account with state "0" is logged out and fails
                // with 1 even on the bound device.
                if (state != null && state.equals("0")) {
                    MyApplication.getACAccountManager().logout();
                    callBack.onFailure(1);
                } else if (phoneMacId.equals(MyApplication.getDevIDShort())) {
                    addAlias(yyUserInfo, callBack);
                } else if (phoneMacId.equals("") || phoneMacId.equals("1")) {
                    setUserProfile("phoneMacId", MyApplication.getDevIDShort(), new VoidCallback() {
                        @Override
                        public void success() {
                            addAlias(yyUserInfo, callBack);
                        }
                        @Override
                        public void error(ACException e) {
                            addAlias(yyUserInfo, callBack);
                        }
                    });
                } else {
                    //不同设备登录
                    callBack.onFailure(2);
                }
            }
            @Override
            public void error(ACException e) {
                callBack.onFailure("登录失败");
            }
        });
    }
    public void setUserProfile(String key, String value, VoidCallback callBack) {
        // Sends a profile object holding only this one key and value.
        ACObject userProfile = new ACObject();
        userProfile.put(key, value);
        AC.accountMgr().setUserProfile(userProfile, callBack);
    }

}
