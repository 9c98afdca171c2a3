/*
 * Covers the start screen and every way in under Robolectric, against the cloud reached through
 * AppTestBase and its cloud field. launch() runs the start screen and returns the intent it
 * started; open and next follow started activities; profile and setProfile read and write the
 * fields the stored-login check compares, phoneMacId and state. Within a test, the user cache,
 * LOGIN_TYPE_LAST and the cloud session carry from step to step, so the order of steps matters.
 * Toasts and dialogs are read through ShadowToast and ShadowDialog, usually after waiting for the
 * asynchronous cloud answer.
 */
package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.application.MyApplication;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.activity.device.MainActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.ForgetPasswordActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.LoginActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestBase {
    /**
     * The application context, used for preferences, the user cache and the connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only sets the two fields; the caller clicks login.
     */
    private static void fill(Activity login, String account, String psd) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(psd);
    }

    /**
     * The toast record is not reset, so a toast with equal text from an earlier step would pass at
     * once; each test waits for texts that differ step by step.
     */
    private static void toast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J1: with no stored login the logo animation ends on the login screen. */
    @Test
    public void startWithoutLoginOpensLogin() throws Exception {
        // With no stored user or login type, the start screen ends on login.
        open(launch(), LoginActivity.class);
    }

    /** J1: a stored phone login is rechecked: this phone's id opens main; another phone's id or state "0" log out. */
    @Test
    public void storedPhoneLoginRechecksProfile() throws Exception {
        // A registered user cached with type 1 is rechecked against phoneMacId. This device's
        // short id leads to main, while another phone's id leads to login and ends the session.
        YYUserInfo user = new YYUserInfo();
        user.setUserId(register(PHONE, PSD));
        UserUtils.saveUserCache(app, user);
        PreferencesUtils.putInt(app, Constants.LOGIN_TYPE_LAST, 1);
        setProfile("phoneMacId", MyApplication.getDevIDShort());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        setProfile("phoneMacId", "35000000000000");
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(AC.accountMgr().isLogin());
        // Logs in again so the third launch starts from a session, as the first did, and only
        // state "0" differs.
        AppTestBase.<com.bradalin.service.ACUserInfo>call(cb -> AC.accountMgr().login(PHONE, PSD, cb));
        setProfile("phoneMacId", MyApplication.getDevIDShort());
        setProfile("state", "0");
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(AC.accountMgr().isLogin());
    }

    /** J2: phone login from the launcher: first login stores this phone's id, the push alias, type 1, remembered password. */
    @Test
    public void phoneLogin() throws Exception {
        // Logged out after registering, so the login screen has to sign in itself.
        long userId = register(PHONE, PSD);
        AC.accountMgr().logout();
        LoginActivity login = open(launch(), LoginActivity.class);
        fill(login, PHONE, PSD);
        ((CheckBox) login.findViewById(R.id.login_remember)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        MainActivity main = next(login, MainActivity.class);
        assertEquals(1, PreferencesUtils.getInt(app, Constants.LOGIN_TYPE_LAST, 0));
        assertEquals(MyApplication.getDevIDShort(), profile("phoneMacId"));
        // The push alias is "ablecloud:" plus the id; user 42 gives "ablecloud:42". Logout removes
        // it again.
        assertTrue(MyApplication.getPushAgent().getAliases().contains("ablecloud:" + userId));
        assertEquals("tester", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.main_menu_logout);
        LoginActivity again = next(main, LoginActivity.class);
        assertEquals(PSD, ((EditText) again.findViewById(R.id.login_password)).getText().toString());
        assertFalse(MyApplication.getPushAgent().getAliases().contains("ablecloud:" + userId));
    }

    /** J2 rules: wrong password, unknown account, cancel, another phone's id (code 2, moved here on confirm). */
    @Test
    public void loginRulesAgainstTheCloud() throws Exception {
        // Built directly, not through launch. The fields stay filled between clicks, so the last
        // click again uses PHONE and PSD.
        register(PHONE, PSD);
        AC.accountMgr().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, PHONE, "wrong-psd");
        login.findViewById(R.id.login_button).performClick();
        toast("密码错误");
        // This account was never registered.
        fill(login, "13900000000", PSD);
        login.findViewById(R.id.login_button).performClick();
        toast("账号不存在");
        fill(login, PHONE, PSD);
        login.findViewById(R.id.login_button).performClick();
        // Cancels the dialog opened by the click. The test then checks that there is no session
        // and no started activity.
        ShadowDialog.getLatestDialog().cancel();
        toast("取消登录");
        assertFalse(AC.accountMgr().isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Signs in directly to store another phone's id, then logs out, so the next click meets
        // the other-phone case.
        AppTestBase.<com.bradalin.service.ACUserInfo>call(cb -> AC.accountMgr().login(PHONE, PSD, cb));
        setProfile("phoneMacId", "35000000000000");
        AC.accountMgr().logout();
        login.findViewById(R.id.login_button).performClick();
        // The dialog comes only after the cloud answers, hence the wait. Confirming moves the
        // login to this device and rewrites phoneMacId.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("其他手机"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        next(login, MainActivity.class);
        assertEquals(MyApplication.getDevIDShort(), profile("phoneMacId"));
        // Remember was left unchecked here, so the cached password is empty.
        assertEquals("", UserUtils.getUserCache(app).getUserPsd()); // not to be remembered: not kept
    }

    /** J2 input checks, in their order, before any network call; and no network at all. */
    @Test
    public void loginInputChecks() throws Exception {
        // Each row is account, password and expected toast, checked in order. Account rows: empty,
        // 10 digits, and 11 digits starting with 2. Password rows: empty and 5 characters.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[][] cases = {{"", "123456", "账号为空"}, {"1380013800", "123456", "账号错误"}, {"23800138000", "123456", "账号错误"},
                {"13800138000", "", "密码为空"}, {"13800138000", "12345", "密码错误"}};
        // The toast is read without waiting, so each check must toast on the click itself, before
        // any cloud call.
        for (String[] c : cases) {
            fill(login, c[0], c[1]);
            login.findViewById(R.id.login_button).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // With no active network, valid input gets the network toast, again at once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(login, PHONE, PSD);
        login.findViewById(R.id.login_button).performClick();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    /** J3: QQ and WeChat sign-in end in loginWithOpenId, the nickname, the main screen and their login types. */
    @Test
    public void qqAndWeixinLogin() throws Exception {
        LoginActivity login = open(launch(), LoginActivity.class);
        // With the cloud stopped, the QQ sign-in fails with the network toast and must not leave
        // its dialog showing.
        cloud.stop(); // the cloud can't be reached after the QQ authorization
        login.findViewById(R.id.login_qq).performClick();
        toast("网络异常");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The restarted cloud replaces the field, so later steps use it.
        cloud = CloudStandIn.start();
        login.findViewById(R.id.login_qq).performClick();
        MainActivity main = next(login, MainActivity.class);
        // QQ stores type 2 and WeChat type 3, each with its own nickname on main.
        assertEquals(2, PreferencesUtils.getInt(app, Constants.LOGIN_TYPE_LAST, 0));
        assertEquals("qquser", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.main_menu_logout);
        login = next(main, LoginActivity.class);
        login.findViewById(R.id.login_weixin).performClick();
        main = next(login, MainActivity.class);
        assertEquals(3, PreferencesUtils.getInt(app, Constants.LOGIN_TYPE_LAST, 0));
        assertEquals("wxuser", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }

    /** J4: reset with a verify code: a wrong code is refused, the right one resets, the new password logs in. */
    @Test
    public void passwordReset() throws Exception {
        register(PHONE, PSD);
        AC.accountMgr().logout();
        LoginActivity login = open(launch(), LoginActivity.class);
        login.findViewById(R.id.login_forget).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.forget_phone)).setText(PHONE);
        // After sending, the button shows a countdown ending in the resend suffix.
        forget.findViewById(R.id.forget_send_code).performClick();
        toast("验证码已发送");
        assertTrue(((TextView) forget.findViewById(R.id.forget_send_code)).getText().toString().endsWith("s 后可重发"));
        String code = CloudStandIn.verifyCode(PHONE);
        ((EditText) forget.findViewById(R.id.forget_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) forget.findViewById(R.id.forget_password)).setText("newpass1");
        forget.findViewById(R.id.forget_submit).performClick();
        toast("验证码错误");
        ((EditText) forget.findViewById(R.id.forget_code)).setText(code);
        forget.findViewById(R.id.forget_submit).performClick();
        toast("密码修改成功");
        // Success returns to login, where the new password must get through.
        login = next(forget, LoginActivity.class);
        fill(login, PHONE, "newpass1");
        login.findViewById(R.id.login_button).performClick();
        next(login, MainActivity.class);
    }

    /** J6: the guest way in stores type 4, the main screen shows the sample box and its live total, logout returns. */
    @Test
    public void guestModeAndLogout() throws Exception {
        LoginActivity login = open(launch(), LoginActivity.class);
        login.findViewById(R.id.login_tourists).performClick();
        MainActivity main = next(login, MainActivity.class);
        // The guest way stores type 4.
        assertEquals(4, PreferencesUtils.getInt(main, Constants.LOGIN_TYPE_LAST, 0));
        TextView total = main.findViewById(R.id.main_total_ele);
        // The total starts at "0.0", so any other text shows that a live value arrived.
        waitUntil(() -> !"0.0".equals(total.getText().toString()));
        assertEquals("体验电箱", ((TextView) main.findViewById(R.id.box_name)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.main_menu_logout);
        next(main, LoginActivity.class);
        // 0 is also getInt's default here, so a removed key passes as well as a stored 0.
        assertEquals(0, PreferencesUtils.getInt(main, Constants.LOGIN_TYPE_LAST, 0));
    }

    /** J1 login-type switch: QQ/WeChat types without a session go to login; guest goes to main; an unknown type stays. */
    @Test
    public void loginTypeSwitch() throws Exception {
        // Types 2 and 3 with no session both fall back to login.
        for (int type : new int[]{2, 3}) {
            PreferencesUtils.putInt(app, Constants.LOGIN_TYPE_LAST, type);
            assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        }
        PreferencesUtils.putInt(app, Constants.LOGIN_TYPE_LAST, 4);
        // Type 4 reaches main with only an empty user in the cache.
        UserUtils.saveUserCache(app, new YYUserInfo());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // Type 7 matches no branch. The start screen is built directly and the looper idles five
        // seconds so any delayed start would have run, yet nothing is started.
        PreferencesUtils.putInt(app, Constants.LOGIN_TYPE_LAST, 7);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
