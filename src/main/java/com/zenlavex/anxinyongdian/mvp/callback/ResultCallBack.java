/*
 * Delivers a typed result on success, or a numeric failure code.
 */
package com.zenlavex.anxinyongdian.mvp.callback;

public interface ResultCallBack<E> {
    void onSuccess(E data);

    void onFailure(int code);
}
