/*
 * Lets the user reset a password, with the screen only gathering input and passing its two button
 * taps to a ForgetPresenter built with the activity as its IForgetView. Through the IForgetView
 * getters it offers the trimmed phone, code and new password and the send-code button itself, and
 * show() turns any message into a toast.
 */
package com.zenlavex.anxinyongdian.mvp.activity.user;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenlavex.anxinyongdian.R;
import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;
import com.zenlavex.anxinyongdian.mvp.presenter.ForgetPresenter;
import com.zenlavex.anxinyongdian.mvp.views.IForgetView;

/**
 * Password reset: phone, verify code and new password.
 */
public class ForgetPasswordActivity extends BaseActivity implements IForgetView, View.OnClickListener {
    private Toolbar toolbar;
    private EditText phone;
    private EditText code;
    private EditText newPsd;
    private Button codeButton;
    private ForgetPresenter forgetPresenter;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        phone = (EditText) findViewById(R.id.forget_phone);
        code = (EditText) findViewById(R.id.forget_code);
        newPsd = (EditText) findViewById(R.id.forget_password);
        codeButton = (Button) findViewById(R.id.forget_send_code);
        codeButton.setOnClickListener(this);
        findViewById(R.id.forget_submit).setOnClickListener(this);
        forgetPresenter = new ForgetPresenter(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // The base call must come first because it creates mImmersionBar, which is then set up
        // again with the toolbar as title bar. The toolbar is already found because onCreate runs
        // initView before this method.
        mImmersionBar.titleBar(toolbar).init();
        initToolBar(toolbar, "找回密码", R.drawable.ic_back);
    }

    @Override
    protected void initBaseData() {

    }

    @Override
    public boolean openLock() {
        // With false, BaseActivity.onStart never raises the app lock's password dialog on this
        // screen.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_send_code:
                forgetPresenter.sendVerifyCode();
                break;
            case R.id.forget_submit:
                closeKeyboard();
                forgetPresenter.submit();
                break;
        }
    }

    @Override
    public String getPhone() {
        // Trimmed, so a field of only spaces reaches the presenter as an empty string. The code
        // and new password are read the same way.
        return phone.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return code.getText().toString().trim();
    }

    @Override
    public String getNewPsd() {
        return newPsd.getText().toString().trim();
    }

    @Override
    public Button getCodeButton() {
        // Hands out the button itself rather than its text, so the presenter can act on the view
        // directly.
        return codeButton;
    }

    @Override
    public void show(String msg) {
        showToast(msg);
    }
}
