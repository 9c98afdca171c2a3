/*
 * Drives the account manager end to end against the CloudStandIn server that each test gets from
 * CloudBase: verify codes, registration, login by password, code or open id, profile edits, the
 * error codes for bad input, and access-token refresh. Verify codes are never hard-wired; each one
 * is read back through CloudStandIn.verifyCode right after sendVerifyCode asks for it. The token
 * tests tune the server first, through accessTokenMs or expireTokens, and then check what the SDK
 * stored or reported.
 */
package com.bradalin.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.BaseCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStandIn;

/** S1: accounts, profiles and tokens against the cloud stand-in. */
public class AccountTest extends CloudBase {

    @Test
    public void accountFromRegisterToLogout() throws Exception {
        // The code is requested first and then read back for that phone, so the check and the
        // registration use exactly what the server issued.
        run(cb -> AC.accountMgr().sendVerifyCode("13800000001", 1, cb));
        String code = CloudStandIn.verifyCode("13800000001");
        assertTrue(get(cb -> AC.accountMgr().checkVerifyCode("13800000001", code, cb)));
        // register also logs the new account in, which isLogin checks next.
        ACUserInfo user = get(cb -> AC.accountMgr().register(null, "13800000001", "secret1", "Lin", code, cb));
        assertTrue(AC.accountMgr().isLogin());
        assertEquals("Lin", user.getName());
        assertTrue(get(cb -> AC.accountMgr().checkExist("13800000001", cb)));
        assertFalse(get(cb -> AC.accountMgr().checkExist("13800000009", cb)));

        ACObject profile = get(AC.accountMgr()::getUserProfile);
        // A freshly registered profile carries state "1".
        assertEquals("1", profile.getString("state"));
        ACObject mac = new ACObject();
        mac.put("phoneMacId", "mac-1");
        run(cb -> AC.accountMgr().setUserProfile(mac, cb));
        run(cb -> AC.accountMgr().changeNickName("Lin Bo", cb));
        run(cb -> AC.accountMgr().changePassword("secret1", "secret2", cb));
        run(cb -> AC.accountMgr().sendVerifyCode("13800000002", 1, cb));
        // changePhone moves the account to 13800000002, so the later login must use that phone
        // together with the changed password secret2.
        run(cb -> AC.accountMgr().changePhone("13800000002", "secret2", CloudStandIn.verifyCode("13800000002"), cb));

        AC.accountMgr().logout();
        assertFalse(AC.accountMgr().isLogin());
        // Logging in afresh returns the same user id, nick name and profile field, so the edits
        // were kept by the server and not only in the ended session.
        ACUserInfo again = login("13800000002", "secret2");
        assertEquals(user.getUserId(), again.getUserId());
        assertEquals("Lin Bo", again.getName());
        profile = get(AC.accountMgr()::getUserProfile);
        assertEquals("mac-1", profile.getString("phoneMacId"));

        // A fresh code is requested before each code-based call, one for resetPassword and another
        // for loginWithVerifyCode.
        run(cb -> AC.accountMgr().sendVerifyCode("13800000002", 1, cb));
        get(cb -> AC.accountMgr().resetPassword("13800000002", "secret3", CloudStandIn.verifyCode("13800000002"), cb));
        run(cb -> AC.accountMgr().sendVerifyCode("13800000002", 1, cb));
        again = get(cb -> AC.accountMgr().loginWithVerifyCode("13800000002", CloudStandIn.verifyCode("13800000002"), cb));
        assertEquals(user.getUserId(), again.getUserId());
        // The password login with secret3 confirms that the reset took effect.
        assertEquals(user.getUserId(), login("13800000002", "secret3").getUserId());
    }

    @Test
    public void openIdLoginMakesAnAccountAndBindsMore() throws Exception {
        // The first open-id login creates an account, and the second platform is then bound to
        // that account.
        ACUserInfo qq = get(cb -> AC.accountMgr().loginWithOpenId(ACThirdPlatform.QQ, "qq-openid", "qq-token", cb));
        run(cb -> AC.accountMgr().bindWithOpenId(ACThirdPlatform.WEIXIN, "wx-openid", "wx-token", cb));
        List<ACOpenIdInfo> ids = get(AC.accountMgr()::listAllOpenIds);
        assertEquals(2, ids.size());
        // The listed open ids come back in binding order, so the platform bound later sits at
        // index 1.
        assertEquals(ACThirdPlatform.WEIXIN, ids.get(1).getThirdPlatform());
        AC.accountMgr().logout();
        // The token differs from the one used for binding, yet the test expects the account
        // created by the first login.
        ACUserInfo wx = get(cb -> AC.accountMgr().loginWithOpenId(ACThirdPlatform.WEIXIN, "wx-openid", "t", cb));
        assertEquals(qq.getUserId(), wx.getUserId());
    }

    @Test
    public void wrongAccountPasswordOrCodeComeBackWithTheStandInsCode() throws Exception {
        register("13800000003", "right");
        AC.accountMgr().logout();
        // An unregistered phone fails with 3501 and a wrong password with 3502, and neither leaves
        // a session.
        assertEquals(3501, code(result(cb -> AC.accountMgr().login("13800000004", "right", cb))));
        assertEquals(3502, code(result(cb -> AC.accountMgr().login("13800000003", "wrong", cb))));
        assertFalse(AC.accountMgr().isLogin());
        run(cb -> AC.accountMgr().sendVerifyCode("13800000003", 1, cb));
        String code = CloudStandIn.verifyCode("13800000003");
        // Appending a digit gives a code the server did not issue, so checkVerifyCode answers
        // false and resetPassword fails with 3505.
        assertFalse(get(cb -> AC.accountMgr().checkVerifyCode("13800000003", code + "0", cb)));
        assertEquals(3505, code(result(cb -> AC.accountMgr().resetPassword("13800000003", "new", code + "0", cb))));
        // Even a valid code cannot register a phone that already has an account; the call fails
        // with 3503.
        assertEquals(3503, code(result(cb -> AC.accountMgr().register(null, "13800000003", "x", "", code, cb))));
        // With no session after the failed logins, the profile call fails with
        // ACException.NO_LOGIN.
        assertEquals(ACException.NO_LOGIN, code(result(AC.accountMgr()::getUserProfile)));
    }

    @Test
    public void anAccessTokenAboutToExpireIsRefreshedBeforeTheCall() throws Exception {
        // Tokens issued during registration live only 3000 ms, so the stored access token is
        // already near expiry when the profile call starts.
        cloud.accessTokenMs = 3000;
        register("13800000005", "pw");
        String token = PreferencesUtils.getString(AC.context, "ablecloud_private_token");
        // The lifetime is raised before the refresh so that the replacement token gets one hour.
        cloud.accessTokenMs = 3_600_000;
        ACObject profile = get(AC.accountMgr()::getUserProfile);
        assertEquals("1", profile.getString("state"));
        // The stored token must differ from the one saved at registration, and its stored expiry
        // must lie more than 3,000,000 ms (50 minutes) ahead, which only the one-hour token
        // satisfies.
        assertNotEquals(token, PreferencesUtils.getString(AC.context, "ablecloud_private_token"));
        assertTrue(PreferencesUtils.getLong(AC.context, "ablecloud_private_token_expire", 0) > System.currentTimeMillis() + 3_000_000);
    }

    @Test
    public void aRejectedAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        register("13800000006", "pw");
        // false makes the server reject access tokens while refresh still works, unlike the true
        // used in the next test.
        cloud.expireTokens(false);
        run(cb -> AC.accountMgr().changeNickName("after refresh", cb));
        // A fresh login reads the name back, proving that the retried call reached the server.
        assertEquals("after refresh", login("13800000006", "pw").getName());
    }

    @Test
    public void aDeadRefreshTokenEndsTheCallAndTellsTheInvalidTokenCallback() throws Exception {
        register("13800000007", "pw");
        AtomicReference<Object> told = new AtomicReference<>();
        // The callback records the error the SDK hands it when refreshing fails.
        AC.accountMgr().setRefreshTokenInvalidCallback(new BaseCallback() {
            @Override
            public void error(ACException e) {
                told.set(e);
            }
        });
        cloud.expireTokens(true);
        // Both the failed call and the registered callback carry 3516.
        assertEquals(3516, code(result(AC.accountMgr()::getUserProfile)));
        assertEquals(3516, code(told.get()));
        // Cleared so that this test's callback is not left on the account manager.
        AC.accountMgr().setRefreshTokenInvalidCallback(null);
    }
}
