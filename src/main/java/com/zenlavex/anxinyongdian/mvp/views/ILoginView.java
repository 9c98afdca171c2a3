package com.zenlavex.anxinyongdian.mvp.views;

import android.widget.CheckBox;

import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;

/**
 * The login screen.
 */
public interface ILoginView {
    /** Fills the account and password fields from the cached user. */
    void setUserInfo(YYUserInfo yyUserInfo);

    /** The remember-password check box. */
    CheckBox getChechBox();

    void show(String msg);

    /** 1 account disabled, 2 account bound to another phone, others an account error code. */
    void show(int code);

    String getAccount();

    String getPsd();
}
