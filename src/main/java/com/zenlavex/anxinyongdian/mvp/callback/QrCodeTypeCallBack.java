package com.zenlavex.anxinyongdian.mvp.callback;

/**
 * Reports the type worked out for a scanned QR string.
 */
public interface BaseCallBack4 {
    void back(int type, String qrcode);
}
