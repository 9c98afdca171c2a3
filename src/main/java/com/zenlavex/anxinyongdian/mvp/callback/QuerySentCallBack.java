package com.zenlavex.anxinyongdian.mvp.callback;

/**
 * Callback that hands back a single long value.
 */
public interface BaseCallBack6 {
    void back(long data);
}
