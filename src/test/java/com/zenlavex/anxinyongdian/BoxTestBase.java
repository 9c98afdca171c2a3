package com.zenlavex.anxinyongdian;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlavex.anxinyongdian.mvp.activity.device.DeviceActivity;
import com.zenlavex.anxinyongdian.mvp.activity.device.MainActivity;
import com.zenlavex.anxinyongdian.mvp.activity.user.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The box screens' tests: an account owning Box 1 of the cloud stand-in, signed in through the login screen. */
abstract class BoxTestBase extends AppTestBase {
    static final String BOX = "ANX0000000000001";
    long userId;

    @Before
    public void owner() throws Exception {
        userId = register(PHONE, PSD);
        bindBox(BOX, "Box 1");
        AC.accountMgr().logout();
    }

    /** Signs in on the login screen and returns the main screen. */
    static MainActivity main() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_password)).setText(PSD);
        login.findViewById(R.id.login_button).performClick();
        return next(login, MainActivity.class);
    }

    /** Opens the first box of the main screen and waits for its breakers. */
    static DeviceActivity box(MainActivity main) throws Exception {
        waitUntil(() -> count(main, R.id.device_list) > 0);
        row(main, R.id.device_list, 0).performClick();
        DeviceActivity box = next(main, DeviceActivity.class);
        waitUntil(() -> count(box, R.id.device_list) == 4);
        return box;
    }

    static int count(Activity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** A row of a list, laid out. */
    static View row(Activity activity, int list, int position) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(list);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a view of a breaker row of the box screen. */
    static void click(Activity box, int position, int id) {
        row(box, R.id.device_list, position).findViewById(id).performClick();
    }

    static String state(Activity box, int position) {
        return text(row(box, R.id.device_list, position), R.id.box_line_state);
    }

    static void waitToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the box itself reports for a message (as another phone would ask it). */
    JsonObject ask(int code, String content) {
        byte[] reply = cloud.boxes.sendToDevice(BOX, code, content.getBytes(StandardCharsets.UTF_8)).content;
        return JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A breaker's entry of the box's switch states. */
    JsonObject line(int lineId) {
        JsonArray values = ask(64, "{}").getAsJsonObject("stateInfo").getAsJsonArray("values");
        return values.get(lineId - 1).getAsJsonObject();
    }
}
