/*
 * Stand-in for the QQ sign-in SDK (not the vendor's code): the listener its calls reply to.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
