/*
 * Signals completion with no result data and no failure path.
 */
package com.zenlavex.anxinyongdian.mvp.callback;

public interface SuccessCallBack {
    void onSuccess();
}
