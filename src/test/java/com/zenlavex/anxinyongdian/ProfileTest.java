/*
 * Drives UserInfomationActivity under Robolectric against the cloud that the AppTestBase helpers
 * (register, call, waitUntil, PHONE, PSD) talk to. Each test first stores a user in the cache and
 * a last login type, then builds the activity. It edits rows through their dialogs and checks the
 * toast, the row text and the cloud account. The edit helper resets the toast record, clicks a
 * row, fills up to three dialog fields, confirms and waits for a toast, so steps must run one
 * after another on the same activity.
 */
package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.activity.user.UserInfomationActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.service.IconService;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudStandIn;

/** J13: the profile screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {
    /**
     * Robolectric's application, used for the user cache, the preferences and the recorded
     * broadcasts and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The cache and the login type are written before the build, so they are already stored when
     * setup() takes the activity through create, start and resume.
     */
    private UserInfomationActivity open(long userId, int loginType, String phone) {
        YYUserInfo user = new YYUserInfo();
        user.setUserId(userId);
        user.setUserName("tester");
        user.setUserPhone(phone);
        UserUtils.saveUserCache(app, user);
        // Type 1 is a phone login and type 2 is QQ, as the tests use them.
        PreferencesUtils.putInt(app, Constants.LOGIN_TYPE_LAST, loginType);
        return Robolectric.buildActivity(UserInfomationActivity.class).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(UserInfomationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row, fills the dialog's fields (null leaves one as it is) and confirms; returns the toast. */
    private static String edit(UserInfomationActivity activity, int row, String... fields) throws Exception {
        // Without the reset, a toast from an earlier edit would satisfy the wait below at once.
        ShadowToast.reset();
        activity.findViewById(row).performClick();
        // The latest dialog is the one the row click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] ids = {R.id.dialog_edit_1, R.id.dialog_edit_2, R.id.dialog_edit_3};
        // Fields map in order to dialog_edit_1..3, so a fourth field would overrun ids; a null
        // keeps that field's current text.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
            }
        }
        // The text is returned only after a toast exists, so the answer to the confirm has come
        // back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** J13: name, phone (with a verify code) and password changed in the cloud; the avatar uploaded and shown. */
    @Test
    public void profileChangesAndAvatar() throws Exception {
        // The registered id seeds the cache and names the avatar file.
        long userId = register(PHONE, PSD);
        UserInfomationActivity activity = open(userId, 1, PHONE);
        assertEquals("tester", text(activity, R.id.user_name_text));
        // With login type 1 the password row is shown; the QQ test checks that it is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_pswd_text).getVisibility());

        assertEquals("修改成功", edit(activity, R.id.user_name_text, "小王"));
        assertEquals("小王", text(activity, R.id.user_name_text));
        // Index 0 is the first broadcast this test recorded, which the rename sends.
        assertEquals("com.icon_change", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // A code is requested first, so the cloud has one for the new number;
        // CloudStandIn.verifyCode reads it back. The dialog is closed, and edit opens a fresh one
        // filled with the number, the code and the current password.
        activity.findViewById(R.id.user_iphone_text).performClick();
        AlertDialog phoneDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) phoneDialog.findViewById(R.id.dialog_edit_1)).setText("13911112222");
        phoneDialog.findViewById(R.id.dialog_code).performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        phoneDialog.dismiss();
        assertEquals("修改成功", edit(activity, R.id.user_iphone_text, "13911112222", CloudStandIn.verifyCode("13911112222"), PSD));
        assertEquals("13911112222", text(activity, R.id.user_iphone_text));
        // The cached account follows the new phone.
        assertEquals("13911112222", UserUtils.getUserCache(app).getUserAccount()); // the login screen's account

        // The password dialog takes the old password, then the new one. Logging in with the new
        // phone and new password, and reading the new name, shows that all three changes reached
        // the cloud.
        assertEquals("修改成功", edit(activity, R.id.user_pswd_text, PSD, "secret2"));
        ACUserInfo again = AppTestBase.<ACUserInfo>call(cb -> AC.accountMgr().login("13911112222", "secret2", cb));
        assertEquals("小王", again.getName());

        // The pick starts the upload service with name userId + "_head.jpg"; user 42 gives
        // "42_head.jpg".
        FeedbackTest.pickPicture(activity, R.id.set_icon);
        String picked = UserUtils.getUserCache(app).getAvatarPath();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(userId + "_head.jpg", upload.getStringExtra("name"));
        // Robolectric only records the start, so the test builds IconService from that intent and
        // runs its command itself. It then waits until the service stops itself before looking the
        // file up.
        IconService service = Robolectric.buildService(IconService.class, upload).create().startCommand(0, 1).get();
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        String url = AppTestBase.<String>call(cb -> AC.fileMgr().getDownloadUrl(new ACFileInfo(false, "userIconFile", userId + "_head.jpg"), 0, cb));
        assertEquals(picked, activity.getCacheDir() + "/picked.jpg");
        assertEquals(true, url.endsWith("userIconFile/" + userId + "_head.jpg"));
    }

    /** Rows by login type (QQ: no password rows, an empty phone shows its placeholder); a wrong password is refused. */
    @Test
    public void rowsByLoginTypeAndWrongPassword() throws Exception {
        // User 5 with login type 2 and an empty phone is never registered, so only local rows are
        // checked.
        UserInfomationActivity qq = open(5, 2, "");
        assertEquals(View.GONE, qq.findViewById(R.id.user_pswd_text).getVisibility());
        assertEquals("未绑定手机号", text(qq, R.id.user_iphone_text));

        UserInfomationActivity phone = open(register(PHONE, PSD), 1, PHONE);
        // The old password "wrong" is refused with the error toast. A login with the original PSD
        // follows, which is expected to still be accepted.
        assertEquals("操作失败(3502)", edit(phone, R.id.user_pswd_text, "wrong", "secret2"));
        AppTestBase.<ACUserInfo>call(cb -> AC.accountMgr().login(PHONE, PSD, cb));
    }
}
