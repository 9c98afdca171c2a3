/*
 * Receives a scanned code's type number together with the unchanged code text.
 */
package com.zenlavex.anxinyongdian.mvp.callback;

public interface QrCodeTypeCallBack {
    void back(int type, String qrcode);
}
