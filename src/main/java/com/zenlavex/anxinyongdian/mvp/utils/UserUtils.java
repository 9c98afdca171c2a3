package com.zenlavex.anxinyongdian.mvp.utils;

import android.content.Context;

import com.bradalin.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;

import java.util.Arrays;

/**
 * The user cache in the preferences, and the accounts that have logged in on this phone.
 */
public class UserUtils {
    private static final String USER_CACHE = "user_cache";
    private static final String LOGIN_USERS = "login_users";

    /** The cached user, or null when none was saved. */
    public static YYUserInfo getUserCache(Context context) {
        String json = PreferencesUtils.getString(context, USER_CACHE);
        return json == null || json.isEmpty() ? null : new Gson().fromJson(json, YYUserInfo.class);
    }

    public static void saveUserCache(Context context, YYUserInfo yyUserInfo) {
        PreferencesUtils.putString(context, USER_CACHE, new Gson().toJson(yyUserInfo));
    }

    /** Adds the account to those that have logged in on this phone. */
    public static void saveLoginUser(Context context, String account) {
        if (account != null && !isLoginUser(context, account)) {
            String users = PreferencesUtils.getString(context, LOGIN_USERS);
            PreferencesUtils.putString(context, LOGIN_USERS, users == null || users.isEmpty() ? account : users + "," + account);
        }
    }

    /** Whether the account has logged in on this phone before. */
    public static boolean isLoginUser(Context context, String account) {
        String users = PreferencesUtils.getString(context, LOGIN_USERS);
        return users != null && account != null && Arrays.asList(users.split(",")).contains(account);
    }
}
