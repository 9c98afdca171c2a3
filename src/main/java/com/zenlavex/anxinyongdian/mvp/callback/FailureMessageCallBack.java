package com.zenlavex.anxinyongdian.mvp.callback;

/**
 * Callback that only reports a failure message.
 */
public interface BaseCallBack3 {
    void onFailure(String msg);
}
