package com.zenlavex.anxinyongdian.mvp.views;

import android.widget.Button;

/**
 * The password reset screen.
 */
public interface IForgetView {
    String getPhone();

    String getCode();

    String getNewPsd();

    /** The send-code button, which counts down while a code is on its way. */
    Button getCodeButton();

    void show(String msg);
}
