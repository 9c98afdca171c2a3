package com.belderix.easylink;

/**
 * Stand-in (the EasyLink library is not served): what an EasyLink FTC session reports.
 */
public interface FTCListener {
    void isSmallMTU(int mtu);

    void onFTCfinished(String ip, String jsonString);
}
