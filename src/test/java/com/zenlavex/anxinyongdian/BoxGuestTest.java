/*
 * Walks guest mode from LoginActivity's guest button through MainActivity, DeviceActivity,
 * DeviceSettingMainActivity and DeviceEleActivity. Each screen is opened with next once the screen
 * before it has started it. The class does not extend AppTestBase, so no cloud is started; the
 * single box, its four lines and its energy figures come from UtileTourists.
 */
package com.zenlavex.anxinyongdian;

import static com.zenlavex.anxinyongdian.AppTestBase.next;
import static com.zenlavex.anxinyongdian.AppTestBase.waitUntil;
import static com.zenlavex.anxinyongdian.BoxTestBase.click;
import static com.zenlavex.anxinyongdian.BoxTestBase.count;
import static com.zenlavex.anxinyongdian.BoxTestBase.row;
import static com.zenlavex.anxinyongdian.BoxTestBase.state;
import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceEleActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceSettingMainActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.MainActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.LoginActivity;
import com.zenlavex.anxinyongdian.mvp.utils.UtileTourists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Guest mode (login type 4) on the box screens: UtileTourists' sample box, no cloud. */
@RunWith(RobolectricTestRunner.class)
public class BoxGuestTest {

    @Test
    public void guestSwitchesTheSampleBreakerAndSeesSampleCounts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tourists).performClick();
        MainActivity main = next(login, MainActivity.class);
        // The list fills after setup, so the count is polled rather than read once.
        waitUntil(() -> count(main, R.id.device_list) == 1);
        row(main, R.id.device_list, 0).performClick();
        DeviceActivity box = next(main, DeviceActivity.class);
        waitUntil(() -> count(box, R.id.device_list) == 4);
        assertEquals("合闸", state(box, 0));
        click(box, 0, R.id.box_line_switch);
        // After one click the first line's switch state is 0 both in UtileTourists' stored data
        // and on the row.
        assertEquals(0, UtileTourists.getDeviceSwitchStateAll(box).get(0).getSwitchState());
        assertEquals("分闸", state(box, 0));
        click(box, 0, R.id.box_line_name);
        // A guest cannot rename a line: the click only shows this toast and opens no screen.
        assertEquals("游客无改名权限", ShadowToast.getTextOfLatestToast());

        click(box, 0, R.id.box_line_more);
        DeviceSettingMainActivity settings = next(box, DeviceSettingMainActivity.class);
        settings.findViewById(R.id.box_setting_ele).performClick();
        DeviceEleActivity ele = next(settings, DeviceEleActivity.class);
        ele.findViewById(R.id.box_ele_year).performClick();
        // The year view adds 12 value children and shows a total of 2700.0.
        assertEquals(12, ((LinearLayout) ele.findViewById(R.id.box_ele_values)).getChildCount());
        assertEquals("合计 2700.0 kW·h", ((TextView) ele.findViewById(R.id.box_ele_total)).getText().toString());
    }
}
