/*
 * Holds a Tencent client and a LogInListener in private fields and declares no methods.
 */
package com.zenlavex.anxinyongdian.mvp.utils;

import com.zenlavex.anxinyongdian.mvp.utils.impl.LogInListener;
import com.tencent.tauth.Tencent;

/**
 * QQ第三方登录工具类
 */

public class LoginUtil{

    private Tencent mTencent;

    private LogInListener mListener;

}
