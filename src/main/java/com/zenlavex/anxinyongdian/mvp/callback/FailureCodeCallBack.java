/*
 * Receives a failure that is reported only as a numeric code.
 */
package com.zenlavex.anxinyongdian.mvp.callback;

public interface FailureCodeCallBack {
    void onFailure(int code);
}
