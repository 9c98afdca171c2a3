package com.zenlavex.anxinyongdian.mvp.callback;

/**
 * Callback that hands back a single long value.
 */
public interface QuerySentCallBack {
    void back(long data);
}
