package com.zenlavex.anxinyongdian.mvp.callback;

/**
 * Callback that only reports a failure code.
 */
public interface BaseCallBack2 {
    void onFailure(int coder);
}
