/*
 * Wraps the account service calls for the password-reset flow: checking whether a phone is
 * registered, sending a verification code, and resetting the password with that code. Only
 * resetPassword adds logic, caching the resulting user locally before reporting success.
 */
package com.zenlavex.anxinyongdian.mvp.model;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.zenlavex.anxinyongdian.application.MyApplication;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.model.iml.IForgetModel;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;

public class ForgetModel implements IForgetModel {
    private BaseActivity activity;

    public ForgetModel(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void resetPassword(final BaseActivity activity, final String phone, String newpsw, String code, final LoginCallBack<YYUserInfo> callback) {
        MyApplication.getACAccountManager().resetPassword(phone, newpsw, code, new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo userInfo) {
                // The cached user uses the phone as both account and phone number and stores an
                // empty password, so no password is kept.
                YYUserInfo mYYUserInfo = new YYUserInfo();
                mYYUserInfo.setUserAccount(phone);
                mYYUserInfo.setUserPhone(phone);
                mYYUserInfo.setUserId(userInfo.getUserId());
                mYYUserInfo.setUserPsd("");
                UserUtils.saveUserCache(activity, mYYUserInfo);
                callback.onSuccess(mYYUserInfo);
            }

            @Override
            public void error(ACException exception) {
                // Error code 3505 gets the verification-code message, and every other code gets
                // the generic failure message.
                if (exception.getErrorCode() != 3505) {
                    callback.onFailure("密码修改失败,请重新修改");
                } else {
                    callback.onFailure("验证码错误");
                }
            }
        });
    }

    @Override
    public void sendVerifyCode(String phone, int phoneOrEmail, VoidCallback callback) {
        // Passes straight through to AC.accountMgr() with the callback unchanged, so results
        // arrive only through that callback.
        AC.accountMgr().sendVerifyCode(phone,  phoneOrEmail,callback);
    }

    @Override
    public void checkExist(String phone, PayloadCallback<Boolean> callback) {
        AC.accountMgr().checkExist(phone,callback);
    }
}
