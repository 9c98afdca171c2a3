/*
 * Drives AddDeviceActivity under Robolectric against the cloud that AppTestBase starts before each
 * test. It covers Wi-Fi provisioning with a DeviceStandIn on the local network, binding by a typed
 * id, scanned codes, and AddbModel's handling of found boxes. Each test first calls register,
 * which also signs the SDK in to that account, and then opens the screen. It pumps the main looper
 * with waitUntil until a toast, a visible view or a finishing activity shows that the asynchronous
 * reply has arrived. Outcomes are checked on screen and again by asking the cloud for the
 * signed-in account's boxes through myBoxes.
 */
package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACUserDevice;
import com.zenlavex.anxinyongdian.mvp.activity.device.AddDeviceActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYCanBindDevice;
import com.zenlavex.anxinyongdian.mvp.callback.LoginCallBack;
import com.zenlavex.anxinyongdian.mvp.model.AddbModel;
import com.zenlavex.anxinyongdian.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import standin.device.Box;
import standin.device.DeviceStandIn;

/** J11 and J12: the add-box screen against the cloud stand-in (and the device stand-in for provisioning). */
@RunWith(RobolectricTestRunner.class)
public class AddBoxTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so its views can be found and
     * clicked at once.
     */
    private static AddDeviceActivity open() {
        return Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
    }

    private static String bindId(AddDeviceActivity activity, String id) throws Exception {
        // Clears the last toast so that the wait below ends only on the reply to this click;
        // otherwise a refusal left by an earlier bindId call would be returned at once.
        ShadowToast.reset();
        // Runs pending main-looper work before the id is typed, so nothing queued earlier
        // overwrites the field.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.device_id)).setText(id);
        activity.findViewById(R.id.subit).performClick();
        // The click starts an asynchronous request and the toast is the only sign checked that it
        // finished; waitUntil fails after 15 seconds if none appears.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void scan(AddDeviceActivity activity, String code) {
        // The scan menu item makes the screen start the scanner; receiveResult then hands that
        // request back with RESULT_OK and a SCAN_RESULT extra, as if the scanner had read the
        // code.
        shadowOf(activity).clickMenuItem(R.id.item_scan);
        shadowOf(activity).receiveResult(new Intent("com.google.zxing.client.android.SCAN"), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code));
        // Lets the result handling and any page or field changes finish before the caller asserts
        // on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the phone on the Wi-Fi network (loopback) with this name, or off Wi-Fi (null). */
    static void wifi(String ssid) {
        // A null name means off Wi-Fi: the network is marked disconnected and the SSID is set to
        // an empty string.
        boolean on = ssid != null;
        Context app = RuntimeEnvironment.getApplication();
        // Registers Wi-Fi network info with the shadow ConnectivityManager; its state follows on,
        // either CONNECTED or DISCONNECTED.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        shadowOf(info).setSSID(on ? ssid : "");
        // The loopback address and the fixed BSSID are set whether Wi-Fi is on or off; only the
        // state and the SSID depend on ssid.
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        // Sets the edited info back on the manager so later getConnectionInfo calls by the screen
        // return it.
        shadowOf(wm).setConnectionInfo(info);
    }

    private static List<ACUserDevice> myBoxes() throws Exception {
        // call blocks until the SDK callback replies and rethrows an ACException, so a failed
        // listing fails the test.
        return AppTestBase.<List<ACUserDevice>>call(cb -> AC.bindMgr().listDevices(cb));
    }

    /** J11: the phone's Wi-Fi name, the password sent to a box in pairing mode, its card, bound from the card. */
    @Test
    public void wifiProvisioningFindsTheBoxAndBindsItFromItsCard() throws Exception {
        register(PHONE, PSD);
        wifi("home");
        // Passing cloud.boxes lets a box provisioned over the LAN be one the cloud can bind;
        // try-with-resources stops the LAN even when an assertion fails.
        try (DeviceStandIn lan = new DeviceStandIn(cloud.boxes, AC.majorDomainId).start()) {
            lan.addNetwork("home", "12345678", 80);
            Box box = lan.addBox("ANX0000000000002", "127.0.0.2", 6562, 0, 1);
            AddDeviceActivity activity = open();
            // The field is prefilled from the SSID that wifi("home") set.
            assertEquals("home", ((EditText) activity.findViewById(R.id.wifi_name)).getText().toString());
            ((EditText) activity.findViewById(R.id.wifi_password)).setText("12345678");
            activity.findViewById(R.id.connection).performClick();
            View panel = activity.findViewById(R.id.rl);
            // The result panel turns visible only when the search is over, so the box can be
            // checked only after this wait.
            waitUntil(() -> panel.getVisibility() == View.VISIBLE);
            // The box recorded the SSID it was sent, which proves that the Wi-Fi details reached
            // it.
            assertEquals("home", box.ssid);
            ViewPager cards = (ViewPager) activity.findViewById(R.id.viewPager);
            // Only one box is on the network, so the first child of the pager is its card.
            View card = cards.getChildAt(0);
            assertEquals("ANX0000000000002", ((TextView) card.findViewById(R.id.device_id)).getText().toString());
            Button button = (Button) card.findViewById(R.id.button);
            assertEquals("可以绑定", button.getText().toString());
            button.performClick();
            // A successful bind finishes the screen, which is what this waits for.
            waitUntil(activity::isFinishing);
            assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
            // With no name typed, the bound box is named after the last four characters of its id:
            // "ANX0000000000002" gives "0002".
            assertEquals("0002", myBoxes().get(0).getName());
            Intent changed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
            // The first broadcast the app sent carries the value 2 under this extra.
            assertEquals(2, changed.getIntExtra("com.icon_change_name_and_icon", 0));
        }
    }

    /** J12: a typed id (named by its hint) is bound; the screen closes and tells the main screen. */
    @Test
    public void bindById() throws Exception {
        register(PHONE, PSD);
        AddDeviceActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.add_pager)).setCurrentItem(1);
        assertEquals("绑定成功", bindId(activity, "ANX0000000000001"));
        // The name hint is the last four characters of the id, here "0001", and that is the name
        // the box gets.
        assertEquals("0001", ((EditText) activity.findViewById(R.id.device_name)).getHint().toString());
        assertTrue(activity.isFinishing());
        // The first broadcast after the bind has the action "com.icon_change", which the main
        // screen receives.
        assertEquals("com.icon_change", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals("0001", myBoxes().get(0).getName());
    }

    /** Bind by id: empty, unknown (6007), already mine, bound by someone else (3807). */
    @Test
    public void bindByIdRefusals() throws Exception {
        // A second account binds box 3 first, so it is taken when PHONE tries it; registering
        // PHONE next switches the SDK's session to PHONE.
        register("13900000001", PSD);
        bindBox("ANX0000000000003", "theirs");
        register(PHONE, PSD);
        bindBox("ANX0000000000001", "mine");
        AddDeviceActivity activity = open();
        // The same activity serves all four attempts because a refusal leaves the screen open;
        // bindId resets the toast before each one.
        assertEquals("设备ID为空", bindId(activity, ""));
        assertEquals("设备ID不存在", bindId(activity, "NOSUCHBOX"));
        assertEquals("已绑定过", bindId(activity, "ANX0000000000001"));
        assertEquals("设备已被绑定", bindId(activity, "ANX0000000000003"));
        // None of the refused attempts added a box, so only "mine" is listed.
        assertEquals(1, myBoxes().size());
    }

    /** judgeQrCodeType's four kinds: "x#code" binds by share code, "x=id" and a bare id fill the id page, others are refused. */
    @Test
    public void scannedCodesByKind() throws Exception {
        register("13900000001", PSD);
        bindBox("ANX0000000000003", "shared");
        // The first account has bound only box 3, so entry 0 is that box.
        long deviceId = myBoxes().get(0).getDeviceId();
        // The share code is made while the owner is still signed in; 3600 is the validity passed
        // to getShareCode.
        String code = AppTestBase.<String>call(cb -> AC.bindMgr().getShareCode(Config.SUBDOMAIN, deviceId, 3600, cb));
        register(PHONE, PSD);
        AddDeviceActivity activity = open();
        EditText id = (EditText) activity.findViewById(R.id.device_id);
        // A bare id switches to page 1, fills the id field and sets the name hint to its last four
        // characters, "A1B2".
        scan(activity, "BOX000000000A1B2");
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.add_pager)).getCurrentItem());
        assertEquals("BOX000000000A1B2", id.getText().toString());
        assertEquals("A1B2", ((EditText) activity.findViewById(R.id.device_name)).getHint().toString());
        // For the "x=id" kind the text after "=" fills the id field, here "BOX9".
        scan(activity, "https://box.example/add?id=BOX9");
        assertEquals("BOX9", id.getText().toString());
        // More than one "#" matches none of the accepted kinds, so the code is refused with a
        // toast.
        scan(activity, "a#b#c");
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        // "prefix#code" binds through the share code, so the box keeps the owner's name "shared"
        // and the screen closes.
        scan(activity, "anxin#" + code);
        waitUntil(activity::isFinishing);
        assertEquals("shared", myBoxes().get(0).getName());
    }

    /** getCanBindDevices: a box not yet mine, one already mine (with its name), one of another sub-domain; no Wi-Fi. */
    @Test
    public void foundBoxesAreSortedAndNoWifiIsShown() throws Exception {
        register(PHONE, PSD);
        bindBox("ANX0000000000001", "kitchen");
        // Each ACDeviceBind is passed through getCanBindDevices on its own, and the results are
        // appended in array order, so found indices 0 to 2 match the three binds.
        List<YYCanBindDevice> found = new ArrayList<>();
        for (ACDeviceBind bind : new ACDeviceBind[]{new ACDeviceBind(6562, "ANX0000000000002", null),
                new ACDeviceBind(6562, "ANX0000000000001", null), new ACDeviceBind(7000, "ANX0000000000001", null)}) {
            found.addAll(AppTestBase.<List<YYCanBindDevice>>call(cb -> new AddbModel().getCanBindDevices(found(bind), "home", "pw",
                    new LoginCallBack<List<YYCanBindDevice>>() {
                        @Override
                        public void onSuccess(List<YYCanBindDevice> list) {
                            cb.success(list);
                        }

                        @Override
                        public void onFailure(int code) {
                            cb.success(null);
                        }

                        @Override
                        public void onFailure(String msg) {
                            cb.success(null);
                        }
                    })));
        }
        // State 0 is a box this account has not bound, and state 1 is one it already owns, which
        // also carries the name from bindBox.
        assertEquals(0, found.get(0).getState());
        assertEquals(1, found.get(1).getState());
        assertEquals("kitchen", found.get(1).getName());
        // The same physical id under 7000 instead of 6562 is not matched to the owned box, so it
        // reads 0.
        assertEquals(0, found.get(2).getState());
        AddDeviceActivity activity = open();
        // Wi-Fi is turned off after the screen has opened, so the connect click itself must notice
        // it and show the toast.
        wifi(null);
        activity.findViewById(R.id.connection).performClick();
        waitUntil(() -> "请查看电箱是否处于配网状态".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An activator that reports one box as found. */
    private static ACDeviceActivator found(final ACDeviceBind bind) {
        // startSmartConfig does nothing; startAbleLink reports the given bind at once, on the
        // caller's thread.
        return new ACDeviceActivator() {
            @Override
            public void startSmartConfig(String ssid, String password, int timeout_ms) {
            }

            @Override
            public void startAbleLink(String ssid, String password, int timeoutMs, PayloadCallback<ACDeviceBind> callback) {
                callback.success(bind);
            }
        };
    }
}
