package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.TimeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: the timers of Box 1's breakers (three each), from the box screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class BoxTimerTest extends BoxTestBase {

    /** A weekly timer is turned on at the box; a one-off timer whose time has passed cannot be (code 103). */
    @Test
    public void turnsTimersOnAndRefusesExpiredOnes() throws Exception {
        DeviceActivity box = box(main());
        shadowOf(box).clickMenuItem(R.id.item_time);
        TimeMainActivity time = next(box, TimeMainActivity.class);
        // All 12 rows must be in before any row is read, since positions are fixed by this order.
        waitUntil(() -> count(time, R.id.box_timer_list) == 12);
        View weekly = row(time, R.id.box_timer_list, 1);
        assertEquals("线路1 定时关闭", text(weekly, R.id.device_timer_caozuo));
        assertEquals("每周 一 二 三 四 五", text(weekly, R.id.device_timer_zhouqi));
        assertEquals("22:30", text(weekly, R.id.device_timer_shijian));
        assertEquals("未启用", text(weekly, R.id.device_timer_zhuangtai));
        weekly.findViewById(R.id.device_f_switch).performClick();
        waitToast("定时已开启");
        assertEquals("已启用", text(row(time, R.id.box_timer_list, 1), R.id.device_timer_zhuangtai));
        JsonObject timer = ask(72, "{\"deviceType\":0,\"lineId\":1}").getAsJsonArray("timers").get(1).getAsJsonObject();
        // isControl 1 at the box matches the 已启用 status on screen.
        assertEquals(1, timer.get("isControl").getAsInt());

        row(time, R.id.box_timer_list, 2).findViewById(R.id.device_f_switch).performClick();
        waitToast("定时时间已过，无法开启");
        assertEquals("未启用", text(row(time, R.id.box_timer_list, 2), R.id.device_timer_zhuangtai));
    }
}
