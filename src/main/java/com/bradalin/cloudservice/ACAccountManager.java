/*
 * Client-side account operations for a cloud service. Each public method checks its arguments,
 * builds an ACMsg with a name and fields, and hands it to the inherited sendReq, which posts it
 * asynchronously to the "zc-account" service over the HTTPS router. Responses come back through
 * ACMsgListener implementations that read response fields and call the caller's callback. The
 * login-style calls share UserInfoCallback, which saves the user id, access token, refresh token
 * and both expiry times in shared preferences. Those stored values are the session state that
 * isLogin, getUserId and changePassword read, that updateAccessToken refreshes and that logout
 * clears.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;

public class ACAccountManager extends ACBaseManager implements ACAccountMgr {
    private static final String TAG = ACAccountManager.class.getSimpleName();
    /**
     * These are the server error codes that updateAccessToken treats as a refresh session that
     * cannot be renewed; it reports them to the static callback before throwing.
     */
    public static final int ERR_INVALID_REFRESH_TOKEN = 3514;
    public static final int ERR_INVALID_SIGNATURE = 3015;
    public static final int ERR_EXPIRED_REFRESH_TOKEN = 3516;

    /**
     * The field is static, so it is shared by every instance. updateAccessToken calls its error
     * method only when it is non-null, so leaving it unset means the exception is thrown without
     * any notification.
     */
    public static BaseCallback callback;

    public ACAccountManager() {
        // Binds this manager to the "zc-account" service at version 1 with the HTTPS flag on, so
        // every sendReq call in this class goes to the HTTPS router address.
        super("zc-account", 1, true);
    }

    @Override
    public void sendVerifyCode(String account, int template, final VoidCallback callback) {
        ACMsg req = new ACMsg();
        ACContext context = new ACContext(AC.majorDomain, false);
        req.setContext(context);
        req.setName("sendVerifyCode");
        req.put("account", account);
        req.put("template", template);
        sendReq(req, callback);

    }

    @Override
    public void checkVerifyCode(String account, String verifyCode, final PayloadCallback<Boolean> callback) {
        ACMsg req = new ACMsg();
        ACContext context = new ACContext(AC.majorDomain, false);
        req.setContext(context);
        req.setName("checkVerifyCode");
        req.put("account", account);
        req.put("verifyCode", verifyCode);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The server's "valid" field goes straight to success, so a wrong code arrives as
                // success(false) rather than as an error.
                boolean valid = resp.getBoolean("valid");
                callback.success(valid);
            }
        });
    }

    @Override
    public void register(String email, String phone, String password, String name, String verifyCode,
                         final PayloadCallback<ACUserInfo> callback) {

        // Needs a non-empty email or phone, plus a non-empty password and verify code. For
        // example, email "" with phone "123" passes, and the empty email is still put in the
        // request, because the checks below test only for null.
        if (!((email != null && email.length() > 0)
                || (phone != null && phone.length() > 0))
                || password.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = new ACMsg();
        ACContext context = new ACContext(AC.majorDomain, false);
        context.setMethodVersion(1);
        req.setContext(context);
        req.setName("register");
        if (email != null) {
            req.put("email", email);
        }
        if (phone != null) {
            req.put("phone", phone);
        }
        // The nick name is optional and is left out when it is null or empty.
        if (name != null && name.length() > 0) {
            req.put("nickName", name);
        }
        req.put("verifyCode", verifyCode);
        req.put("password", password);
        // On success UserInfoCallback stores the returned session, so the user is logged in after
        // registering.
        sendReq(req, callback, new UserInfoCallback(callback));
    }

    @Override
    public void checkExist(String account, final PayloadCallback<Boolean> callback) {


        // Only an empty account is rejected here; whether the account exists is decided by the
        // server's "exist" field.
        if (account.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = new ACMsg();
        ACContext context = new ACContext(AC.majorDomain, false);
        req.setContext(context);
        req.setName("checkExist");
        req.put("account", account);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                boolean isExist = resp.getBoolean("exist");
                callback.success(isExist);
            }
        });
    }

    @Override
    public void login(String account, String password, final PayloadCallback<ACUserInfo> callback) {
        // The wrapper is built before validation, so even an invalid-parameter failure passes
        // through it, carrying a login event tagged with account type "ac".
        PayloadEventCallback<ACUserInfo> callbackWrapper = new PayloadEventCallback<>(new LoginEvent(account, "ac"), callback);
        if (account.length() <= 0 || password.length() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = new ACMsg();
        ACContext context = new ACContext(AC.majorDomain, false);
        context.setMethodVersion(1);
        req.setContext(context);
        req.setName("login");
        req.put("account", account);
        req.put("password", password);
        // Both the error path and the response listener use the wrapper, so success and failure
        // both reach the caller through it.
        sendReq(req, callbackWrapper, new UserInfoCallback(callbackWrapper));
    }

    @Override
    public void loginWithVerifyCode(String account, String verifyCode, final PayloadCallback<ACUserInfo> callback) {
        // Same flow as login, with a verify code in place of the password.
        PayloadEventCallback<ACUserInfo> callbackWrapper = new PayloadEventCallback<>(new LoginEvent(account, "ac"), callback);
        if (account.length() <= 0 || verifyCode.length() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = new ACMsg();
        ACContext context = new ACContext(AC.majorDomain, false);
        context.setMethodVersion(1);
        req.setContext(context);
        req.setName("loginWithVerifyCode");
        req.put("account", account);
        req.put("verifyCode", verifyCode);
        sendReq(req, callbackWrapper, new UserInfoCallback(callbackWrapper));
    }

    @Override
    public void updateAccessToken() throws ACException {
        ACMsg req = new ACMsg();
        ACContext context = new ACContext(AC.majorDomain, true);
        context.setMethodVersion(1);
        req.setContext(context);
        req.setName("updateAccessToken");
        ACServiceSyncClient client = new ACServiceSyncClient("zc-account", 1, ACConfiguration.getHttpsRouterAddr(), req);
        ACMsg resp = client.postData();
        if (!resp.isErr()) {
            // Only the access token and the two expiry times are stored; the saved refresh token
            // is left as it was.
            String token = resp.getString("token");
            String tokenExpire = resp.getString("tokenExpire");
            String refreshTokenExpire = resp.getString("refreshTokenExpire");
            PreferencesUtils.putString(AC.context, "ablecloud_private_token", token);
            // A parse failure is swallowed. The token written above is kept and the earlier expiry
            // values stay; if the first parse fails, the second expiry is not written either.
            try {
                PreferencesUtils.putLong(AC.context, "ablecloud_private_token_expire", getDateFormat().parse(tokenExpire).getTime());
                PreferencesUtils.putLong(AC.context, "ablecloud_private_fefresh_token_expire", getDateFormat().parse(refreshTokenExpire).getTime());
            } catch (ParseException ignore) {

            }
        } else {
            // For these three codes the exception carries the stored refresh token in its detail
            // text and goes to the static callback before it is thrown. Any other error code is
            // only thrown.
            if (resp.getErrCode() == ERR_INVALID_SIGNATURE || resp.getErrCode() == ERR_INVALID_REFRESH_TOKEN ||
                    resp.getErrCode() == ERR_EXPIRED_REFRESH_TOKEN) {
                ACException exception = new ACException(resp.getErrCode(), resp.getErrMsg(),
                        "Invalid refresh token: " + PreferencesUtils.getString(AC.context, "ablecloud_private_refresh_token"));
                if (callback != null) {
                    callback.error(exception);
                }
                throw exception;
            }
            throw new ACException(resp.getErrCode(), resp.getErrMsg());
        }
    }

    @Override
    public void forceUpdateRefreshToken(PayloadCallback<ACUserInfo> callback) {
        // Needs a live session as judged by isLogin. The response goes through UserInfoCallback,
        // so the returned tokens replace the stored ones.
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("forceUpdateRefreshToken");
        sendReq(req, callback, new UserInfoCallback(callback));
    }

    @Override
    public void loginWithOpenId(ACThirdPlatform thirdPlatform, String openId, String accessToken,
                                final PayloadCallback<ACUserInfo> callback) {
        // The login event records the open id as the account and the platform's provider string as
        // the account type.
        PayloadEventCallback<ACUserInfo> callbackWrapper = new PayloadEventCallback<>(
                new LoginEvent(openId, thirdPlatform.provider), callback);
        if (openId.length() <= 0 || accessToken.length() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = new ACMsg();
        ACContext context = new ACContext(AC.majorDomain, false);
        context.setMethodVersion(1);
        req.setContext(context);
        req.setName("loginWithOpenId");
        req.put("provider", thirdPlatform.provider);
        req.put("openId", openId);
        req.put("accessToken", accessToken);
        sendReq(req, callbackWrapper, new UserInfoCallback(callbackWrapper));
    }

    @Override
    public void bindWithOpenId(ACThirdPlatform thirdPlatform, String openId, String accessToken,
                               final VoidCallback callback) {
        // The argument checks run before the login check, so bad arguments are reported as
        // INVALID_PARAMETERS even when the user is logged out.
        if (openId.length() <= 0 || accessToken.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("bindWithOpenId");
        req.put("provider", thirdPlatform.provider);
        req.put("openId", openId);
        req.put("accessToken", accessToken);
        sendReq(req, callback);
    }

    @Override
    public void bindWithAccount(String email, String phone, String password, String nickName, String verifyCode, final VoidCallback callback) {

        // Same email-or-phone rule as register. Unlike register, nickName is put unconditionally,
        // even when it is null.
        if (!((email != null && email.length() > 0)
                || (phone != null && phone.length() > 0))
                || password.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("bindWithAccount");
        if (email != null) {
            req.put("email", email);
        }
        if (phone != null) {
            req.put("phone", phone);
        }
        req.put("password", password);
        req.put("nickName", nickName);
        req.put("verifyCode", verifyCode);
        sendReq(req, callback);
    }

    @Override
    public void listAllOpenIds(final PayloadCallback<List<ACOpenIdInfo>> callback) {
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listAllOpenIds");
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Each entry's provider string is matched against the four named platforms. Any
                // other string is written into OTHER through setProvider before the entry is
                // built.
                List<ACObject> objectList = resp.getList("openIds");
                List<ACOpenIdInfo> openIdInfos = new ArrayList<>();
                for (ACObject object : objectList) {
                    String openId = object.getString("openId");
                    String provider = object.getString("provider");
                    if (provider.equals(ACThirdPlatform.QQ.provider)) {
                        openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.QQ, openId));
                    } else if (provider.equals(ACThirdPlatform.SINA.provider)) {
                        openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.SINA, openId));
                    } else if (provider.equals(ACThirdPlatform.WEIXIN.provider)) {
                        openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.WEIXIN, openId));
                    } else if (provider.equals(ACThirdPlatform.JINGDONG.provider)) {
                        openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.JINGDONG, openId));
                    } else {
                        ACThirdPlatform.OTHER.setProvider(provider);
                        openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.OTHER, openId));
                    }
                }
                // An empty "openIds" list yields success with an empty list.
                callback.success(openIdInfos);
            }
        });
    }

    @Override
    public void changePhone(String phone, String password, String verifyCode, VoidCallback callback) {
        // All three fields must be non-empty, and that is checked before the login check.
        if (phone.length() <= 0 || password.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("changePhone");
        req.put("phone", phone);
        req.put("password", password);
        req.put("verifyCode", verifyCode);
        sendReq(req, callback);

    }

    @Override
    public void changeEmail(String email, String password, String verifyCode, VoidCallback callback) {
        // Same check order as changePhone: arguments first, then login.
        if (email.length() <= 0 || password.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("changeEmail");
        req.put("email", email);
        req.put("password", password);
        req.put("verifyCode", verifyCode);
        sendReq(req, callback);
    }

    @Override
    public void changeNickName(String nickName, VoidCallback callback) {
        // An empty nick name is rejected before the login check.
        if (nickName.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("changeNickName");
        req.put("nickName", nickName);
        sendReq(req, callback);
    }

    @Override
    public void changePassword(String oldPswd, String newPswd, final VoidCallback callback) {
        if (oldPswd.length() <= 0 || newPswd.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = new ACMsg();
        // The context carries the stored user id, read with a default of 0 when none is saved.
        ACContext context = new ACContext(AC.majorDomain, "",
                PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0));
        context.setMethodVersion(1);
        req.setContext(context);
        req.setName("changePassword");
        req.put("old", oldPswd);
        req.put("new", newPswd);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The server returns a fresh token pair. It is saved under the same keys that
                // UserInfoCallback uses, so later calls use the new session, and the caller only
                // receives success().
                long userId = resp.getLong("userId");
                String token = resp.getString("token");
                String tokenExpire = resp.getString("tokenExpire");
                String refreshToken = resp.getString("refreshToken");
                String refreshTokenExpire = resp.getString("refreshTokenExpire");

                PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", userId);
                PreferencesUtils.putString(AC.context, "ablecloud_private_token", token);
                PreferencesUtils.putString(AC.context, "ablecloud_private_refresh_token", refreshToken);

                // A parse failure is ignored, leaving the previous expiry values in place.
                try {
                    PreferencesUtils.putLong(AC.context, "ablecloud_private_token_expire", getDateFormat().parse(tokenExpire).getTime());
                    PreferencesUtils.putLong(AC.context, "ablecloud_private_fefresh_token_expire", getDateFormat().parse(refreshTokenExpire).getTime());
                } catch (ParseException ignore) {

                }
                callback.success();
            }
        });

    }

    @Override
    public void resetPassword(String account, String pwd, String verifyCode, final PayloadCallback<ACUserInfo> callback) {
        // Only account and password are checked here; verifyCode is sent without a local check.
        if (account.length() <= 0 || pwd.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = new ACMsg();
        ACContext context = new ACContext(AC.majorDomain, false);
        context.setMethodVersion(1);
        req.setContext(context);
        req.setName("resetPassword");
        req.put("account", account);
        req.put("password", pwd);
        req.put("verifyCode", verifyCode);
        // Success logs the user in, because UserInfoCallback saves the returned session.
        sendReq(req, callback, new UserInfoCallback(callback));
    }

    @Override
    public void setAvatar(byte[] data, final VoidCallback callback) {
        // The file name is a random UUID, so each call uploads under a new name.
        final ACFileInfo fileInfo = new ACFileInfo(true, "avatar", UUID.randomUUID().toString());
        fileInfo.setData(data);
        AC.fileMgr().uploadFile(fileInfo, null, new VoidCallback() {
            @Override
            public void success() {
                // The steps run in order: upload, then fetch the download URL, then write that URL
                // into the "_avatar" profile field. An error at any step goes to the caller's
                // callback and stops the steps that follow.
                AC.fileMgr().getDownloadUrl(fileInfo, 0, new PayloadCallback<String>() {
                    @Override
                    public void success(String url) {
                        ACObject profile = new ACObject();
                        profile.put("_avatar", url);
                        // setUserProfile checks isLogin, so a logged-out user gets NO_LOGIN only
                        // after the file has been uploaded.
                        setUserProfile(profile, callback);
                    }

                    @Override
                    public void error(ACException e) {
                        callback.error(e);
                    }
                });
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    @Override
    public void setAvatar(byte[] data, final PayloadCallback<String> callback) {
        final ACFileInfo fileInfo = new ACFileInfo(true, "avatar", UUID.randomUUID().toString());
        fileInfo.setData(data);
        AC.fileMgr().uploadFile(fileInfo, null, new VoidCallback() {
            @Override
            public void success() {
                AC.fileMgr().getDownloadUrl(fileInfo, 0, new PayloadCallback<String>() {
                    @Override
                    public void success(final String url) {
                        ACObject profile = new ACObject();
                        profile.put("_avatar", url);
                        ACMsg req = ACMsg.getACMsg("");
                        req.setName("setUserProfile");
                        req.put("userProfile", profile);
                        sendReq(req, callback, new ACMsgListener() {
                            @Override
                            public void finish(ACMsg resp) {
                                callback.success(url);
                            }
                        });
                    }

                    @Override
                    public void error(ACException e) {
                        callback.error(e);
                    }
                });
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    @Override
    public void getPublicProfiles(List<Long> userList, final PayloadCallback<List<ACObject>> callback) {
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getPublicProfilesByUserList");
        req.put("userList", userList);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The "profiles" value is handed to the caller as a list of ACObject without
                // conversion.
                List<ACObject> objects = (List<ACObject>) resp.get("profiles");
                callback.success(objects);
            }
        });
    }

    @Override
    public void setUserProfile(ACObject userProfile, final VoidCallback callback) {
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("setUserProfile");
        req.put("userProfile", userProfile);
        // The profile object is sent as given under "userProfile", and the reply carries no
        // payload.
        sendReq(req, callback);
    }

    @Override
    public void getUserProfile(final PayloadCallback<ACObject> callback) {
        if (!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getUserProfile");
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The reply's "userProfile" object is passed on as is.
                ACObject userProfile = resp.getACObject("userProfile");
                callback.success(userProfile);
            }
        });
    }

    @Override
    public long getUserId() {
        // Returns 0 when no user id is stored, for example after logout.
        return PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0);
    }

    @Override
    public boolean isLogin() {
        // A missing expiry reads as 0, which counts as unexpired. A missing user id reads as -1,
        // which fails the userId > 0 test.
        long refreshTokenExpire = PreferencesUtils.getLong(AC.context, "ablecloud_private_fefresh_token_expire", 0);
        long userId = PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", -1);
        // The 5000 ms margin treats a refresh token that expires within five seconds as already
        // expired. For example, an expiry of now + 3000 ms returns false.
        return userId > 0 && (refreshTokenExpire == 0 || refreshTokenExpire > System.currentTimeMillis() + 5000);
    }

    @Override
    public void logout() {
        // Removes every session key that UserInfoCallback, changePassword and updateAccessToken
        // write, plus the stored device count, and then disconnects push.
        PreferencesUtils.removeKey(AC.context, "ablecloud_private_userId");
        PreferencesUtils.removeKey(AC.context, "ablecloud_private_token");
        PreferencesUtils.removeKey(AC.context, "ablecloud_private_token_expire");
        PreferencesUtils.removeKey(AC.context, "ablecloud_private_refresh_token");
        PreferencesUtils.removeKey(AC.context, "ablecloud_private_fefresh_token_expire");
        PreferencesUtils.removeKey(AC.context, "ablecloud_privatedevices_num");
        AC.pushMgr().disconnect();
    }

    @Override
    public void setRefreshTokenInvalidCallback(BaseCallback callback) {
        // Writes the static field, so the last callback set applies to all instances.
        ACAccountManager.callback = callback;
    }

    /**
     * Creates a new formatter on each call, so one SimpleDateFormat, which is not thread-safe, is
     * never shared between the async listeners and the synchronous refresh. The zone is fixed to
     * UTC, so a server time string gives the same epoch milliseconds whatever the device's time
     * zone.
     */
    private static SimpleDateFormat getDateFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    /**
     * Shared response handler for register, login, loginWithVerifyCode, loginWithOpenId,
     * forceUpdateRefreshToken and resetPassword. It saves the session, then builds the user info
     * it hands to the wrapped callback.
     */
    private static class UserInfoCallback implements ACMsgListener {
        private final PayloadCallback<ACUserInfo> callback;

        public UserInfoCallback(PayloadCallback<ACUserInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void finish(ACMsg resp) {
            long uid = resp.getLong("userId");
            String token = resp.getString("token");
            String tokenExpire = resp.getString("tokenExpire");
            String refreshToken = resp.getString("refreshToken");
            String refreshTokenExpire = resp.getString("refreshTokenExpire");
            String phone = resp.getString("phone");
            String email = resp.getString("email");
            String name = resp.getString("nickName");
            // These are saved before callback.success, so code run from the callback already sees
            // the new user id and tokens.
            PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", uid);
            PreferencesUtils.putString(AC.context, "ablecloud_private_token", token);
            PreferencesUtils.putString(AC.context, "ablecloud_private_refresh_token", refreshToken);
            try {
                PreferencesUtils.putLong(AC.context, "ablecloud_private_token_expire", getDateFormat().parse(tokenExpire).getTime());
                PreferencesUtils.putLong(AC.context, "ablecloud_private_fefresh_token_expire", getDateFormat().parse(refreshTokenExpire).getTime());
            } catch (ParseException ignore) {

            }

            // The avatar comes from the profile's "_avatar" field, which setAvatar writes. When
            // there is no profile, the avatar is left unset.
            ACUserInfo userInfo = new ACUserInfo(uid, phone, email, name);
            ACObject userProfile = resp.getACObject("userProfile");
            userInfo.setProfile(userProfile);
            if (userProfile != null) {
                userInfo.setAvatar(userProfile.getString("_avatar"));
            }
            callback.success(userInfo);
        }
    }

    /**
     * Non-static inner class. Its constructor fills the inherited data JSON with the account and
     * account type; a JSONException is only printed, leaving the event without those fields.
     */
    private class LoginEvent extends ACEvent {

        private LoginEvent(String account, String accountType) {
            super("apm_app_user_manage", "login", null);
            try {
                data.put("account", account);
                data.put("account_type", accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
