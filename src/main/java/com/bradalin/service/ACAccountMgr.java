/*
 * Declares the account operations: verify codes, registration, several sign-in routes, linking to
 * third-party open ids, contact and password changes, avatar and profile data, and session state.
 * Most members report through a VoidCallback or a PayloadCallback of the result type instead of
 * returning a value.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.BaseCallback;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * Accounts: verify codes, registration, sign-in (password, verify code, open id), profile and
 * session.
 */
public interface ACAccountMgr {
    void sendVerifyCode(String account, int template, VoidCallback callback);

    void checkVerifyCode(String account, String verifyCode, PayloadCallback<Boolean> callback);

    void register(String email, String phone, String password, String name, String verifyCode,
                  PayloadCallback<ACUserInfo> callback);

    void checkExist(String account, PayloadCallback<Boolean> callback);

    void login(String account, String password, PayloadCallback<ACUserInfo> callback);

    void loginWithVerifyCode(String account, String verifyCode, PayloadCallback<ACUserInfo> callback);

    /**
     * This is the only member here that throws ACException instead of reporting through a
     * callback, so the caller must handle the failure directly.
     */
    void updateAccessToken() throws ACException;

    void forceUpdateRefreshToken(PayloadCallback<ACUserInfo> callback);

    void loginWithOpenId(ACThirdPlatform thirdPlatform, String openId, String accessToken,
                         PayloadCallback<ACUserInfo> callback);

    void bindWithOpenId(ACThirdPlatform thirdPlatform, String openId, String accessToken, VoidCallback callback);

    void bindWithAccount(String email, String phone, String password, String nickName, String verifyCode,
                         VoidCallback callback);

    void listAllOpenIds(PayloadCallback<List<ACOpenIdInfo>> callback);

    void changePhone(String phone, String password, String verifyCode, VoidCallback callback);

    void changeEmail(String email, String password, String verifyCode, VoidCallback callback);

    void changeNickName(String nickName, VoidCallback callback);

    void changePassword(String oldPswd, String newPswd, VoidCallback callback);

    void resetPassword(String account, String pwd, String verifyCode, PayloadCallback<ACUserInfo> callback);

    /**
     * The two overloads differ only in callback type: this one reports completion alone, while the
     * next one also yields a String.
     */
    void setAvatar(byte[] data, VoidCallback callback);

    void setAvatar(byte[] data, PayloadCallback<String> callback);

    void getPublicProfiles(List<Long> userList, PayloadCallback<List<ACObject>> callback);

    void setUserProfile(ACObject userProfile, VoidCallback callback);

    void getUserProfile(PayloadCallback<ACObject> callback);

    /**
     * This member and the next two return directly, with no callback.
     */
    long getUserId();

    boolean isLogin();

    void logout();

    /**
     * Takes the base callback type, so either a PayloadCallback or a VoidCallback can be passed.
     */
    void setRefreshTokenInvalidCallback(BaseCallback callback);
}
