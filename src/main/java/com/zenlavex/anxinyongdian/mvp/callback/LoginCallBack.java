/*
 * Delivers a typed result on success, or a failure as a code or a message.
 */
package com.zenlavex.anxinyongdian.mvp.callback;

public interface LoginCallBack<E> {
    void onSuccess(E data );

    void onFailure(int code);

    void onFailure(String msg);
}
