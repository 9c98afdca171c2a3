/*
 * Stand-in for the WeChat open SDK (not the vendor's code): the sign-in call.
 */
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
    /** Signs in the WeChat account of this phone and replies to the handler on the main thread. */
    void sendAuth(String scope, IWXAPIEventHandler handler);
}
