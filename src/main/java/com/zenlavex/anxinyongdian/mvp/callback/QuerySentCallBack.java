package com.zenlavex.anxinyongdian.mvp.callback;

/**
 * Given the device id of each box as its live query is sent.
 */
public interface QuerySentCallBack {
    void back(long data);
}
