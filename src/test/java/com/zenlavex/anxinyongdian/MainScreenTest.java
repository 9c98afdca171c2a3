/*
 * Covers the main screen as reached from the launcher, with a user already stored on the phone:
 * its bound boxes and their live total, its links to other screens, its refresh on the
 * com.icon_change broadcast, its logout and its lock switch. signedIn() writes the cached user and
 * the preferences, while boxTotal() asks each box directly through CommandSet, so the expected
 * total does not come from the screen being checked. Boxes are bound before the screen opens,
 * except in addViewUntilABoxIsBound, where the broadcast must make the open screen pick up a box
 * bound later.
 */
package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;
import com.zenlavex.anxinyongdian.application.MyApplication;
import com.zenlavex.anxinyongdian.entitys.DeviceInfoState;
import com.zenlavex.anxinyongdian.mvp.Constants;
import com.zenlavex.anxinyongdian.mvp.activity.device.AddDeviceActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.MainActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.MessageActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.FeedbackActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.LoginActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.UserInfomationActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandSet;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.CommandCallBack;
import com.zenlavex.anxinyongdian.utils.local_cloud.CommandUitls.bean.BoxDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    /**
     * The application context, used for the user cache and the preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A phone user stored on this phone, as after a login here; returns the user id. */
    private long signedIn() throws Exception {
        YYUserInfo user = new YYUserInfo();
        user.setUserId(register(PHONE, PSD));
        user.setUserName("tester");
        user.setUserAccount(PHONE);
        UserUtils.saveUserCache(app, user);
        // Stores the last login type and, under userpsw, the password.
        PreferencesUtils.putInt(app, Constants.LOGIN_TYPE_LAST, 1);
        PreferencesUtils.putString(app, "userpsw", PSD);
        // The phone's short device id is also saved in the cloud profile under phoneMacId.
        setProfile("phoneMacId", MyApplication.getDevIDShort());
        return user.getUserId();
    }

    /**
     * Reads a box's total energy straight from the box through CommandSet.queryDeviceInfo,
     * independent of the main screen.
     */
    private static long boxTotal(String physicalDeviceId, long deviceId) throws Exception {
        // -1 marks that no answer has come yet; a total of 0 still ends the wait because the check
        // is >= 0, while onError leaves -1 and the wait goes on.
        AtomicLong total = new AtomicLong(-1);
        CommandSet.queryDeviceInfo(physicalDeviceId, deviceId, new CommandCallBack<DeviceInfoState>() {
            @Override
            public void onSucceed(DeviceInfoState result) {
                total.set(result.getTotalElectricityQuan());
            }

            @Override
            public void onError(int error) {
            }
        });
        waitUntil(() -> total.get() >= 0);
        return total.get();
    }

    /** J5: user name, the bound boxes, their live total, the ways to the other screens, logout. */
    @Test
    public void mainScreenFromTheLauncher() throws Exception {
        signedIn();
        bindBox("ANX0000000000001", "Kitchen");
        bindBox("ANX0000000000002", "Garage");
        MainActivity main = open(launch(), MainActivity.class);
        RecyclerView list = main.findViewById(R.id.device_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.main_add_view).getVisibility());
        assertEquals("tester", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // The expected value is the sum of both boxes in tenths: a sum of 1234 is shown as 123.4.
        long total = boxTotal("ANX0000000000001", cloud.deviceId("ANX0000000000001"))
                + boxTotal("ANX0000000000002", cloud.deviceId("ANX0000000000002"));
        String expected = String.format(Locale.CHINA, "%.1f", total / 10.0);
        TextView totalView = main.findViewById(R.id.main_total_ele);
        waitUntil(() -> expected.equals(totalView.getText().toString()));

        // Row 1 is the second bound box, so the started DeviceActivity carries Garage in its
        // parameter extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent box = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), box.getComponent().getClassName());
        assertEquals("Garage", ((BoxDevice) box.getSerializableExtra("parameter")).getName());
        main.findViewById(R.id.user_icon).performClick();
        assertEquals(UserInfomationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Each menu item is paired by index with the screen its click should start.
        int[] items = {R.id.main_menu_add, R.id.main_menu_message, R.id.main_menu_feedback};
        Class<?>[] screens = {AddDeviceActivity.class, MessageActivity.class, FeedbackActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The name is changed only in the cache; the broadcast makes the screen read it again.
        YYUserInfo user = UserUtils.getUserCache(app);
        user.setUserName("renamed");
        UserUtils.saveUserCache(app, user);
        main.sendBroadcast(new Intent("com.icon_change"));
        waitUntil(() -> "renamed".equals(((TextView) main.findViewById(R.id.user_name)).getText().toString()));

        // Logout both returns to the login screen and ends the SDK session.
        shadowOf(main).clickMenuItem(R.id.main_menu_logout);
        next(main, LoginActivity.class);
        assertFalse(AC.accountMgr().isLogin());
    }

    /** J5: no box gives the add view; a box bound elsewhere shows after the "com.icon_change" broadcast (extra 2). */
    @Test
    public void addViewUntilABoxIsBound() throws Exception {
        signedIn();
        MainActivity main = open(launch(), MainActivity.class);
        // With no bound box the add view shows, and its button opens AddDeviceActivity.
        waitUntil(() -> main.findViewById(R.id.main_add_view).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_add_device).performClick();
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        bindBox("ANX0000000000003", "Shed");
        // Shed is bound after the screen has loaded, so only the broadcast can bring it in; the
        // list then shows again with one row.
        main.sendBroadcast(new Intent("com.icon_change").putExtra("com.icon_change_name_and_icon", 2));
        RecyclerView list = main.findViewById(R.id.device_list);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
    }

    /** J5 lock switch: with it on, coming back to the app asks for the login password; a wrong one keeps it locked. */
    @Test
    public void lockSwitchAsksForThePassword() throws Exception {
        signedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((android.widget.CompoundButton) main.findViewById(R.id.main_lock)).setChecked(true);
        assertTrue(PreferencesUtils.getBoolean(app, "lockState", false));
        // Going through stop and restart is what brings up the lock dialog.
        controller.pause().stop().restart().start().resume();
        MaterialDialog lock = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        EditText input = lock.getInputEditText();
        input.setText("wrong");
        lock.getActionButton(DialogAction.POSITIVE).performClick();
        // A wrong password leaves the dialog open, while PSD, which signedIn() stored, closes it.
        assertTrue(lock.isShowing());
        input.setText(PSD);
        lock.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(lock.isShowing());
    }
}
