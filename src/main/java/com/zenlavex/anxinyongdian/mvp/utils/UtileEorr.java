/*
 * Maps account-call error codes to the text shown to the user.
 */
package com.zenlavex.anxinyongdian.mvp.utils;

import com.bradalin.service.ACException;

/**
 * Messages shown for the error codes of the account calls.
 */
public class UtileEorr {
    public static String GetErrorMsg(int code) {
        switch (code) {
            case 3501:
                return "账号不存在";
            case 3502:
                return "密码错误";
            case 3503:
                return "账号已存在";
            case 3505:
                return "验证码错误";
            case ACException.INTERNET_ERROR:
                return "网络异常";
            case ACException.TIMEOUT:
                return "请求超时";
            // Any code not listed, including other SDK errors, shows the generic login-failure
            // text.
            default:
                return "登录失败";
        }
    }
}
