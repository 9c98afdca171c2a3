/*
 * Signs the user in. The password form and the QQ and WeChat buttons are passed to a
 * LoginPresenter made with the activity as its ILoginView, while guest entry is handled here by
 * writing a guest user to the cache and opening MainActivity. The presenter answers through
 * setUserInfo, which fills the form, and through the two show() methods, which first close the
 * progress dialog. A code of 2 asks whether to move the account to this phone, and cancelling the
 * progress dialog is passed on to the presenter.
 */
package com.zenlavex.anxinyongdian.mvp.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bradalin.utils.PreferencesUtils;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.application.MyApplication;
import com.zenlavex.anxinyongdian.entitys.JsonManager;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.activity.device.MainActivity;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.presenter.LoginPresenter;
import com.zenlavex.anxinyongdian.mvp.utils.DialogUtils;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.mvp.utils.UtileEorr;
import com.zenlavex.anxinyongdian.mvp.views.ILoginView;

/**
 * Login by phone and password, by QQ or WeChat, or as a guest; links to the password reset.
 */
public class LoginActivity extends BaseActivity implements ILoginView, View.OnClickListener {
    private EditText account;
    private EditText password;
    private CheckBox remember;
    private LoginPresenter loginPresenter;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        account = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
        remember = (CheckBox) findViewById(R.id.login_remember);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_tourists).setOnClickListener(this);
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    protected void initBaseData() {

    }

    @Override
    public boolean openLock() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                closeKeyboard();
                loginPresenter.toLogin();
                break;
            case R.id.login_forget:
                loginPresenter.toActivity(ForgetPasswordActivity.class);
                break;
            case R.id.login_qq:
                // Only failure and cancel are answered here, and each ends in show(), which also
                // closes any progress dialog.
                loginPresenter.QQLogin(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {

                    }

                    @Override
                    public void onError(UiError error) {
                        show("QQ登录失败");
                    }

                    @Override
                    public void onCancel() {
                        show("取消登录");
                    }
                });
                break;
            case R.id.login_weixin:
                // Asks for the user-info scope. The handler gets the token JSON and the user JSON,
                // turns each into its bean through JsonManager and passes both to the presenter
                // under a progress dialog.
                WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).sendAuth("snsapi_userinfo", new IWXAPIEventHandler() {
                    @Override
                    public void onResp(String tokenJson, String userInfoJson) {
                        showProgressDialog("登录中");
                        loginPresenter.weixinLogin(JsonManager.getInstance().getWeixinInfo(tokenJson),
                                JsonManager.getInstance().getWXuserInfo(userInfoJson));
                    }
                });
                break;
            case R.id.login_tourists:
                // Guest mode keeps the cached account so the form is filled again after leaving it.
                YYUserInfo tourist = UserUtils.getUserCache(this);
                if (tourist == null) {
                    tourist = new YYUserInfo();
                }
                // The id 0, the guest name, an empty avatar and a null third-party path replace
                // the cached user's identity, while its other fields stay as cached.
                tourist.setUserId(0);
                tourist.setUserName("游客");
                tourist.setAvatarPath("");
                tourist.setThirdPath(null);
                UserUtils.saveUserCache(this, tourist);
                PreferencesUtils.putInt(this, Constants.LOGIN_TYPE_LAST, 4);
                startActivity(new Intent(this, MainActivity.class));
                // Finishing removes the login screen, so back from MainActivity does not return
                // here.
                finish();
                break;
        }
    }

    /** Cancelling the progress dialog while logging in cancels the login. */
    @Override
    protected void onProgressDialogCancel() {
        // cancelLog(true) is called only while the presenter is not already in its cancel state,
        // so repeated cancels do not repeat it.
        if (!loginPresenter.getCancelState()) {
            loginPresenter.cancelLog(true);
        }
    }

    @Override
    public void setUserInfo(YYUserInfo yyUserInfo) {
        // Puts the user's account and password into the form untrimmed; getAccount and getPsd trim
        // them again when read.
        account.setText(yyUserInfo.getUserAccount());
        password.setText(yyUserInfo.getUserPsd());
    }

    @Override
    public CheckBox getChechBox() {
        return remember;
    }

    @Override
    public void show(String msg) {
        // Each reply ends a wait, so the progress dialog is closed before the toast.
        dissmissProgressDialog();
        showToast(msg);
    }

    @Override
    public void show(int code) {
        dissmissProgressDialog();
        switch (code) {
            case 1:
                showToast("该账号已被停用");
                break;
            case 2:
                // The account is kept by another phone: moving it to this one logs in again.
                materialDialog = DialogUtils.showMyDialog(this, "提示", "该账号已在其他手机登录，是否改为在本机登录？", "确定", "取消",
                        new DialogUtils.OnDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                showProgressDialog("登录中");
                                loginPresenter.setUserProfile("phoneMacId", MyApplication.getDevIDShort());
                            }

                            @Override
                            public void onCancel() {
                                MyApplication.getACAccountManager().logout();
                            }
                        });
                break;
            default:
                // Any other code, including 0, gets its text from UtileEorr.
                showToast(UtileEorr.GetErrorMsg(code));
                break;
        }
    }

    @Override
    public String getAccount() {
        // Trimmed like getPsd, so leading or trailing spaces in the field never reach the
        // presenter.
        return account.getText().toString().trim();
    }

    @Override
    public String getPsd() {
        return password.getText().toString().trim();
    }
}
