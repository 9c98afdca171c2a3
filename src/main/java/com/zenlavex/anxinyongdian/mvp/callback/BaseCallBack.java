/*
 * Reports an outcome with no data: success, a failure code, or a failure message.
 */
package com.zenlavex.anxinyongdian.mvp.callback;

public interface BaseCallBack {
    void onSuccess();

    void onFailure(int code);

    void onFailure(String msg);
}
