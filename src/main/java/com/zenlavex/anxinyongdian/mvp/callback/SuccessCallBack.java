package com.zenlavex.anxinyongdian.mvp.callback;

/**
 * Callback that only reports success.
 */
public interface BaseCallBack1 {
    void onSuccess();
}
