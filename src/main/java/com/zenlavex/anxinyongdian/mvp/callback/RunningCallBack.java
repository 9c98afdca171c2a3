/*
 * Delivers a typed result together with an integer code in one call.
 */
package com.zenlavex.anxinyongdian.mvp.callback;

public interface RunningCallBack<E> {
    void onSuccess(E data ,int code);
}
