package com.bradalin.cloudservice;

/**
 * Callback of a call that yields a result.
 */
public abstract class PayloadCallback<T> extends BaseCallback {
    public abstract void success(T t);
}
