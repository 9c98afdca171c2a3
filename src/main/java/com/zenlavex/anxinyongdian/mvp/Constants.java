package com.zenlavex.anxinyongdian.mvp;

/**
 * Keys and ids the app shares between its screens.
 */
public class Constants {
    /** Last login type kept in the preferences: 0 none, 1 phone, 2 QQ, 3 WeChat, 4 guest. */
    public static final String LOGIN_TYPE_LAST = "login_type_last";
    /** App ids of the QQ and WeChat sign-in. */
    public static final String QQ_APP_ID = "1106382231";
    public static final String WX_APP_ID = "wx5e4c1d3a8b7f2a60";
}
