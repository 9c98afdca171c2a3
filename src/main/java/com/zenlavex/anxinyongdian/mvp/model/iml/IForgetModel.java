/*
 * Declares the cloud calls ForgetPresenter chains: checkExist on a phone, then sendVerifyCode,
 * then resetPassword with the code and the new password, each answering on its own callback type.
 */
package com.zenlavex.anxinyongdian.mvp.model.iml;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;

/**
 * Password reset with a verify code.
 */
public interface IForgetModel {
    void resetPassword(BaseActivity activity, String phone, String newpsw, String code, LoginCallBack<YYUserInfo> callback);

    void sendVerifyCode(String phone, int phoneOrEmail, VoidCallback callback);

    void checkExist(String phone, PayloadCallback<Boolean> callback);
}
