/*
 * Drives password reset for the screen it is built with. sendVerifyCode checks the phone's format,
 * asks the model whether the phone is registered, and only then requests a code, starting the
 * button countdown on success. submit checks the phone, code and password locally, shows a
 * progress dialog and asks the model to reset; on success it opens the login screen in place of
 * this one. Messages reach the user through the view's show.
 */
package com.zenlavex.anxinyongdian.mvp.presenter;

import android.content.Intent;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.zenlavex.anxinyongdian.mvp.activity.user.LoginActivity;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.model.ForgetModel;
import com.zenlavex.anxinyongdian.mvp.model.iml.IForgetModel;
import com.zenlavex.anxinyongdian.mvp.presenter.impl.BasePresenter;
import com.zenlavex.anxinyongdian.mvp.utils.MobileUtil;
import com.zenlavex.anxinyongdian.mvp.utils.TimeCountUtil;
import com.zenlavex.anxinyongdian.mvp.views.IForgetView;

/**
 * Password reset: a verify code is sent to a registered phone, then the code and the new password
 * reset it and the login screen opens.
 */
public class ForgetPresenter implements BasePresenter {
    private BaseActivity activity;
    private IForgetView forgetView;
    private IForgetModel forgetModel;

    public ForgetPresenter(BaseActivity view) {
        this.activity = view;
        // The activity must also implement IForgetView, or construction fails with a
        // ClassCastException.
        this.forgetView = (IForgetView) view;
        forgetModel = new ForgetModel(view);
    }

    @Override
    public void sendVerifyCode() {
        final String phone = forgetView.getPhone();
        // The format check runs before any cloud call.
        if (!MobileUtil.isMobile(phone)) {
            forgetView.show("手机号错误");
            return;
        }
        forgetModel.checkExist(phone, new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean exist) {
                // The registration check comes first, so no code is sent to an unknown number.
                if (!exist) {
                    forgetView.show("该手机号未注册");
                    return;
                }
                // The 1 passed here goes with a phone number, for the phoneOrEmail parameter.
                forgetModel.sendVerifyCode(phone, 1, new VoidCallback() {
                    @Override
                    public void success() {
                        forgetView.show("验证码已发送");
                        // The countdown starts only after a successful send, on the view's code
                        // button, with 60000 and 1000.
                        new TimeCountUtil(forgetView.getCodeButton(), 60000, 1000).start();
                    }

                    @Override
                    public void error(ACException e) {
                        forgetView.show("验证码发送失败");
                    }
                });
            }

            @Override
            public void error(ACException e) {
                // A failed registration check shows the same message as a failed send.
                forgetView.show("验证码发送失败");
            }
        });
    }

    @Override
    public void submit() {
        String phone = forgetView.getPhone();
        if (!MobileUtil.isMobile(phone)) {
            forgetView.show("手机号错误");
            return;
        }
        if (forgetView.getCode().isEmpty()) {
            forgetView.show("验证码为空");
            return;
        }
        // Checks run in the order phone, code, password, and the first failure stops the submit;
        // "12345" is refused and "123456" passes.
        if (forgetView.getNewPsd().length() < 6) {
            forgetView.show("密码至少6位");
            return;
        }
        // The dialog is shown only once the checks pass, and each of the three callbacks dismisses
        // it.
        activity.showProgressDialog("提交中");
        forgetModel.resetPassword(activity, phone, forgetView.getNewPsd(), forgetView.getCode(), new LoginCallBack<YYUserInfo>() {
            @Override
            public void onSuccess(YYUserInfo user) {
                activity.dissmissProgressDialog();
                forgetView.show("密码修改成功");
                toActivityF(LoginActivity.class);
            }

            @Override
            public void onFailure(int code) {
                // A coded failure closes the dialog without any message.
                activity.dissmissProgressDialog();
            }

            @Override
            public void onFailure(String msg) {
                activity.dissmissProgressDialog();
                forgetView.show(msg);
            }
        });
    }

    @Override
    public void toActivity(Class<? extends BaseActivity> targetActivityClass) {
        // Unlike toActivityF, this keeps the current screen on the stack.
        activity.startActivity(new Intent(activity, targetActivityClass));
    }

    /** Opens the target in place of this screen and of those above the target's last instance. */
    @Override
    public void toActivityF(Class<? extends BaseActivity> targetActivityClass) {
        Intent intent = new Intent(activity, targetActivityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // finish removes this screen even when no earlier instance of the target is below it.
        activity.finish();
    }
}
