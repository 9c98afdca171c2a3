package com.hiflying.smartlink;

/**
 * Stand-in (HF's SmartLink library is not served): what a SmartLink session reports.
 */
public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
