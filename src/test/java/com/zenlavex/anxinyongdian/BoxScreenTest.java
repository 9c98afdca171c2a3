package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.DialogInterface;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACUserInfo;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;

import standin.device.DeviceStandIn;

/** J7: the box screen against Box 1 of the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoxScreenTest extends BoxTestBase {

    /** Breaker states and live readings load, a switch goes to the box, and the box's own changes are pushed. */
    @Test
    public void switchesABreakerAndShowsPushedChanges() throws Exception {
        DeviceActivity box = box(main());
        assertEquals("合闸", state(box, 1));
        // The reading arrives after the list itself, so it is polled rather than asserted at once.
        waitUntil(() -> text(row(box, R.id.device_list, 1), R.id.box_line_reading).equals("220.0V 4.00A 880W"));
        click(box, 1, R.id.box_line_switch);
        waitUntil(() -> state(box, 1).equals("分闸"));
        assertEquals(0, line(2).get("switchState").getAsInt());
        ask(70, "{\"deviceType\":1,\"lineId\":3,\"lock\":2}");
        waitUntil(() -> state(box, 2).equals("分闸 远程锁定"));
    }

    /** A fault blocks switching until cleared; a remote lock blocks it until unlocked. */
    @Test
    public void faultAndLockBlockTheSwitch() throws Exception {
        DeviceActivity box = box(main());
        cloud.boxes.trip(BOX, 3, "过载保护");
        waitUntil(() -> state(box, 2).equals("分闸 故障"));
        // The switch is refused while the fault stands; clearing it with the fault button drops
        // the mark but leaves the breaker off.
        click(box, 2, R.id.box_line_switch);
        waitToast("请先清除故障");
        click(box, 2, R.id.box_line_fault);
        waitToast("解除故障成功");
        waitUntil(() -> state(box, 2).equals("分闸"));
        click(box, 3, R.id.box_line_lock);
        waitUntil(() -> state(box, 3).equals("分闸 远程锁定"));
        assertEquals(1, line(4).get("remotelockState").getAsInt());
        click(box, 3, R.id.box_line_switch);
        waitToast("请先关闭锁控");
        click(box, 3, R.id.box_line_lock);
        waitUntil(() -> state(box, 3).equals("分闸"));
        // With the lock released the same click now goes through, taking row 3 from 分闸 to 合闸.
        click(box, 3, R.id.box_line_switch);
        waitUntil(() -> state(box, 3).equals("合闸"));
    }

    /** The leakage test needs the breaker on; the box trips it and its pushed result comes as the broadcast. */
    @Test
    public void leakageTest() throws Exception {
        DeviceActivity box = box(main());
        // Row 0 starts on; the first test succeeds and leaves it tripped at 分闸, so the second
        // click meets the breaker-off check instead.
        click(box, 0, R.id.box_line_test);
        waitToast("远程漏电试验成功");
        waitUntil(() -> state(box, 0).equals("分闸"));
        click(box, 0, R.id.box_line_test);
        waitToast("实验前，请将漏保开关合上");
        assertTrue(ask(65, "{}").toString().contains("\"lineId\":1,\"voltage\":2200,\"current\":0"));
    }

    /** A rename is kept by the cloud; a box that cannot be reached shows the error dialog, whose reload asks again. */
    @Test
    public void renameAndErrorDialog() throws Exception {
        // Box 3 is bound to the same account through the SDK before the UI login, so the main list
        // holds two boxes and box() opens row 0.
        AppTestBase.<ACUserInfo>call(cb -> AC.accountMgr().login(PHONE, PSD, cb));
        bindBox("ANX0000000000003", "Box 3");
        AC.accountMgr().logout();
        MainActivity main = main();
        DeviceActivity box = box(main);
        click(box, 1, R.id.box_line_name);
        // The rename dialog is the latest AlertDialog, and its content view is the EditText that
        // takes the new name.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("厨房");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(row(box, R.id.device_list, 1), R.id.box_line_name).equals("厨房"));
        assertEquals("厨房", line(2).get("lineName").getAsString());

        // Row 1 of the main list is Box 3, which the box service cannot reach, so its screen ends
        // in the error dialog.
        row(main, R.id.device_list, 1).performClick();
        DeviceActivity offline = next(main, DeviceActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("数据出错", error.getContentView().getText().toString());
        error.getActionButton(DialogAction.POSITIVE).performClick();
        // The reload builds a new dialog, so the wait compares identities; waiting only on
        // isShowing could pass on the old dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Leaving through the second dialog's negative button finishes the box screen.
        assertTrue(offline.isFinishing());
    }

    /** Without internet the commands go to the box on the LAN (searched for first); renaming needs the cloud. */
    @Test
    public void lanMode() throws Exception {
        // Box 1 is also served on the LAN over the same cloud.boxes, so a switch sent over the LAN
        // shows in line() just like one sent through the cloud.
        DeviceStandIn lan = new DeviceStandIn(cloud.boxes, AC.majorDomainId).start();
        try {
            lan.addNetwork("home", "12345678", 80);
            lan.addBox(BOX, "127.0.0.2", 6562, 1, 0).join("home");
            MainActivity main = main();
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network means no internet, while the connected Wi-Fi entry and the
            // loopback Wi-Fi address leave the LAN path open.
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
            WifiInfo info = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
            // Sign-in in main() ran before the network was changed; only the box screen is opened
            // without internet.
            DeviceActivity box = box(main);
            click(box, 1, R.id.box_line_name);
            // Rename is refused with a toast in this mode, while the switch below still reaches
            // the box.
            waitToast("此功能不支持局域网模式");
            click(box, 1, R.id.box_line_switch);
            waitUntil(() -> state(box, 1).equals("分闸"));
            assertEquals(0, line(2).get("switchState").getAsInt());
        } finally {
            // Closed in finally so the LAN listener stops even when an assertion fails and does
            // not carry over into later tests.
            lan.close();
        }
    }
}
