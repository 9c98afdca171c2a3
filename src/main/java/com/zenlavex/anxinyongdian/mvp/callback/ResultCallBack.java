package com.zenlavex.anxinyongdian.mvp.callback;

/**
 * Success carries a typed result, and failure carries a code.
 */
public interface BaseCallBack5<E> {
    void onSuccess(E mData);

    void onFailure(int code);
}
