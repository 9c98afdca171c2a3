package com.zenlavex.anxinyongdian.mvp.utils.impl;

/**
 * Result of a third-party sign-in.
 */
public interface LogInListener {
    void onSuccess(Object result);

    void onFailure(String msg);
}
