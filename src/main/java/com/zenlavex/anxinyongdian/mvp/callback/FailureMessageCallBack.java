/*
 * Receives a failure that is reported only as a text message.
 */
package com.zenlavex.anxinyongdian.mvp.callback;

public interface FailureMessageCallBack {
    void onFailure(String msg);
}
