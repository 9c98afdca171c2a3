package com.zenlavex.anxinyongdian.mvp.views;

/**
 * Add-box screen. show codes: 1 bound by share code, 4 a scanned code of no known kind, others an error code.
 */
public interface IADDMainView {
    void show(int code);

    /** A scanned box id, handed to the bind-by-id page. */
    void toBindId(String physicalDeviceId);
}
