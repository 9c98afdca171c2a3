package com.bradalin.cloudservice;

/**
 * Callback of a call that yields no result.
 */
public abstract class VoidCallback extends BaseCallback {
    public abstract void success();
}
