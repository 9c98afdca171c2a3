/*
 * Declares four presenter operations: sending a verify code, submitting, and two ways to open a
 * BaseActivity subclass by its class.
 */
package com.zenlavex.anxinyongdian.mvp.presenter.impl;

import com.zenlavex.anxinyongdian.mvp.base.BaseActivity;

public interface BasePresenter {

    void sendVerifyCode();

    void submit();

    void toActivity(Class<? extends BaseActivity> targetActivityClass);

    void toActivityF(Class<? extends BaseActivity> targetActivityClass);
}
