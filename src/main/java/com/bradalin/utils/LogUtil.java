package com.bradalin.utils;

import android.util.Log;

/**
 * Debug log of the SDK, on only in test mode.
 */
public class LogUtil {
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
