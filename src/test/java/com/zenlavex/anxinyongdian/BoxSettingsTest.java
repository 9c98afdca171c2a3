/*
 * Opens the settings screen of breaker 2 from the box list and checks its readings, its editable
 * rows and its statistics screen against what cloud.boxes reports. Values go in through edit(),
 * which fills the row's dialog, and they reach the box only when the save button is pressed;
 * ask(67) then reads the breaker's saved settings back from the box. Positions are those of the
 * settings list: 0 is energy, 1 is the load, and 2 is the value saved as overTempProSetting.
 */
package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceEleActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceSettingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** J8 and J10: a breaker's readings, settings and electricity statistics. */
@RunWith(RobolectricTestRunner.class)
public class BoxSettingsTest extends BoxTestBase {

    /** The details of breaker 2 ("照明", rated 32 A). */
    DeviceSettingMainActivity settings() throws Exception {
        DeviceActivity box = box(main());
        click(box, 1, R.id.box_line_more);
        return next(box, DeviceSettingMainActivity.class);
    }

    /** Taps a settings row and enters a value. */
    static void edit(Activity settings, int position, String value) {
        row(settings, R.id.box_setting_list, position).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the row already
        // shows the new value when edit() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readingsAndSavedSettings() throws Exception {
        DeviceSettingMainActivity settings = settings();
        // The readings are plain children of a LinearLayout, with voltage at index 0 and active
        // power at index 3.
        LinearLayout readings = (LinearLayout) settings.findViewById(R.id.box_readings);
        assertEquals("电压  220.0V", ((TextView) readings.getChildAt(0)).getText().toString());
        assertEquals("有功功率  880W", ((TextView) readings.getChildAt(3)).getText().toString());
        assertEquals("限定负载", text(row(settings, R.id.box_setting_list, 1), R.id.device_para_name));
        edit(settings, 1, "25");
        // Until it is saved, the new limit lives only on screen; the value checked after the save
        // comes from the box.
        assertEquals("25A", text(row(settings, R.id.box_setting_list, 1), R.id.device_para));
        settings.findViewById(R.id.box_setting_save).performClick();
        waitToast("设置成功");
        assertEquals(25, ask(67, "{\"deviceType\":1,\"lineId\":2}").getAsJsonArray("stateInfo").get(0).getAsJsonObject().get("currentCapacity").getAsInt());
    }

    /** Each row keeps its own field and range: the load by the breaker's rating, energy entered in kW·h. */
    @Test
    public void rowsKeepTheirRangesAndFields() throws Exception {
        DeviceSettingMainActivity settings = settings();
        edit(settings, 1, "40");
        // 40 is above the 32 A rating, so it is refused and the load stays 32, as the saved line
        // shows.
        waitToast("请输入25~32之间的数值");
        // Energy is entered with one decimal and stored in tenths: 123.4 becomes limitedEleEnergy
        // 1234.
        edit(settings, 0, "123.4");
        edit(settings, 2, "90");
        settings.findViewById(R.id.box_setting_save).performClick();
        waitToast("设置成功");
        String line = ask(67, "{\"deviceType\":1,\"lineId\":2}").toString();
        // Each key is matched together with its trailing comma, so 32 cannot also match 320; the
        // whole reply is the failure message.
        assertTrue(line, line.contains("\"limitedEleEnergy\":1234,") && line.contains("\"currentCapacity\":32,")
                && line.contains("\"overTempProSetting\":90,"));
    }

    /** J10: counts by day, month and year are those the cloud keeps for the breaker. */
    @Test
    public void electricityStatistics() throws Exception {
        DeviceSettingMainActivity settings = settings();
        settings.findViewById(R.id.box_setting_ele).performClick();
        DeviceEleActivity ele = next(settings, DeviceEleActivity.class);
        LinearLayout values = (LinearLayout) ele.findViewById(R.id.box_ele_values);
        // The statistics screen first shows 24 values, and the year button switches it to 12.
        waitUntil(() -> values.getChildCount() == 24);
        ele.findViewById(R.id.box_ele_year).performClick();
        waitUntil(() -> values.getChildCount() == 12);
        Map<String, Object> request = new HashMap<>();
        request.put("physicalDeviceId", BOX);
        request.put("deviceType", 1L);
        request.put("lineId", 2L);
        request.put("reportType", 2L);
        // The expected total is the sum of the monthly counts the service returns for this
        // breaker, asked for with the current time.
        request.put("time", System.currentTimeMillis());
        long sum = 0;
        for (Object count : (List<?>) cloud.boxes.callService("anxinbox", "queryDeviceEleCountInfo", request, userId).get("months")) {
            sum += (Long) count;
        }
        // Counts are in tenths of a kW·h, so a sum of 1234 is shown as 合计 123.4 kW·h; Locale.CHINA
        // fixes the decimal point.
        assertEquals(String.format(Locale.CHINA, "合计 %.1f kW·h", sum / 10.0), text(ele.getWindow().getDecorView(), R.id.box_ele_total));
    }
}
