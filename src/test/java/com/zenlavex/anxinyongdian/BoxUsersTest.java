/*
 * Covers two screens reached from the owner's session: the message list, fed by what the box
 * recorded before the app opened, and the box's user list, where the owner removes a second user.
 * The second user is made through the SDK alone: it logs in as a QQ user, binds with the owner's
 * share code, then logs out so that the UI login is the owner's. The last check calls the SDK
 * again under that UI login and expects only the userId set up in @Before.
 */
package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACDeviceUser;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserInfo;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceSettingMainActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceUsersActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.MainActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.MessageActivity;
import com.zenlavex.anxinyongdian.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** J15 and J16: a box's messages and its users. */
@RunWith(RobolectricTestRunner.class)
public class BoxUsersTest extends BoxTestBase {

    /** What the box recorded (here a breaker switched off by another phone) is listed under the box. */
    @Test
    public void messagesOfABox() throws Exception {
        ask(66, "{\"deviceType\":1,\"lineId\":2,\"switchState\":0}");
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.main_menu_message);
        MessageActivity messages = next(main, MessageActivity.class);
        LinearLayout boxes = (LinearLayout) messages.findViewById(R.id.box_message_boxes);
        // One bound box gives one entry; tapping it fills the message list below.
        waitUntil(() -> boxes.getChildCount() == 1);
        boxes.getChildAt(0).performClick();
        LinearLayout list = (LinearLayout) messages.findViewById(R.id.box_message_list);
        waitUntil(() -> list.getChildCount() == 1);
        // The first 16 characters of the entry are dropped, so only the tail with the line name
        // and state is compared.
        assertEquals("照明 分闸", ((TextView) list.getChildAt(0)).getText().toString().substring(16));
    }

    /** The owner sees the box's users and unbinds the one who joined by share code (a QQ user, without a phone). */
    @Test
    public void ownerUnbindsAnotherUser() throws Exception {
        AppTestBase.<ACUserInfo>call(cb -> AC.accountMgr().login(PHONE, PSD, cb));
        // The first listed device is Box 1, the only one this account has bound.
        long deviceId = AppTestBase.<List<ACUserDevice>>call(cb -> AC.bindMgr().listDevices(cb)).get(0).getDeviceId();
        String code = AppTestBase.<String>call(cb -> AC.bindMgr().getShareCode(Config.SUBDOMAIN, deviceId, cb));
        AppTestBase.<ACUserInfo>call(cb -> AC.accountMgr().loginWithOpenId(ACThirdPlatform.QQ, "qq-joiner", "token", cb));
        // Binding runs while the QQ user is logged in, so the share code adds that user and not
        // the owner.
        AppTestBase.<ACUserDevice>call(cb -> AC.bindMgr().bindDeviceWithShareCode(code, cb));
        AC.accountMgr().logout();

        DeviceActivity box = box(main());
        click(box, 0, R.id.box_line_more);
        DeviceSettingMainActivity settings = next(box, DeviceSettingMainActivity.class);
        settings.findViewById(R.id.box_setting_users).performClick();
        DeviceUsersActivity users = next(settings, DeviceUsersActivity.class);
        waitUntil(() -> count(users, R.id.box_user_list) == 2);
        // Row 1 is the QQ user, who has no phone, so the field is empty.
        assertEquals("", text(row(users, R.id.box_user_list, 1), R.id.user_phone));
        row(users, R.id.box_user_list, 1).findViewById(R.id.user_unbind).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Unbinding happens only after the confirm dialog's positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> count(users, R.id.box_user_list) == 1);
        // The AC session here is the owner's, from the sign-in on the login screen.
        List<ACDeviceUser> left = AppTestBase.<List<ACDeviceUser>>call(cb -> AC.bindMgr().listUsers(Config.SUBDOMAIN, deviceId, cb));
        assertEquals(1, left.size());
        assertEquals(userId, left.get(0).getUserId());
    }
}
