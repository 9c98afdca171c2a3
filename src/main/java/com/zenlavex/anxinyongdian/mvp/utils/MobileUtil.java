/*
 * Accepts only 11-digit strings that start with 1 and then 3 to 9; null gives false instead of
 * throwing.
 */
package com.zenlavex.anxinyongdian.mvp.utils;

import java.util.regex.Pattern;

/**
 * Checks mainland mobile numbers.
 */
public class MobileUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
