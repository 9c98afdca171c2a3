package com.zenlavex.anxinyongdian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app in its host, Robolectric, the way Android starts it (the manifest's MyApplication, then
 * the launcher WelcomeActivity), with the cloud stand-in beside it, and lets a person use it from the
 * terminal. Screens are paused, stopped, restarted and destroyed as Android does, services the app starts
 * run, and the screen is tall enough for every row. It prints the shown window (the popup, else the dialog,
 * else the screen): each view with an id (android ids on texts only, "edit" for a text field without one)
 * with its text and checked state, and each text without id after "·"; a repeated name as "NAME#2"..
 * Commands: "click ID" (ID is a printed name or text; a text reaches its clickable row or list entry),
 * "type ID TEXT", "menu ID", "back", "quit", "answer TEXT" / "cancel" for a request to another app,
 * "wifi NAME", "launch" (open the app anew) and "trip BOX LINE" (a stand-in box's breaker trips).
 * Its name keeps it out of the test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class AppHost extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Intent request;
    private Activity asker;

    public static void main(String[] args) {
        JUnitCore.main(AppHost.class.getName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        open();
        while (true) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                ActivityController<? extends Activity> below = screens.peek();
                below.pause();
                screens.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup());
                below.stop();
                continue;
            }
            if (next != null) {
                request = next;
                asker = screens.peek().get();
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
                        .create().startCommand(0, 1);
            }
            ActivityController<? extends Activity> finishing = null;
            for (ActivityController<? extends Activity> c : screens) {
                finishing = c.get().isFinishing() ? c : finishing;
            }
            if (finishing != null) {
                close(finishing);
                continue;
            }
            Activity top = screens.isEmpty() ? null : screens.peek().get();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            Dialog dialog = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                dialog = d.isShowing() ? d : dialog;
            }
            boolean popped = popup != null && popup.isShowing();
            View root = popped ? popup.getContentView() : dialog != null ? dialog.getWindow().getDecorView() : top == null ? null : top.getWindow().getDecorView();
            System.out.println("== " + (top == null ? "no screen (launch / quit)" : top.getClass().getSimpleName())
                    + (popped ? " (popup)" : dialog != null ? " (dialog)" : "")
                    + (ShadowToast.getTextOfLatestToast() == null ? "" : "  toast: " + ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            if (request != null) {
                System.out.println("  request to another app: " + request.getAction() + (request.getType() == null ? "" : " " + request.getType())
                        + " (answer TEXT / cancel)");
            }
            Map<String, View> views = show(root);
            System.out.print("> ");
            String line = in.readLine();
            if (line == null || line.equals("quit")) {
                break;
            }
            String[] word = line.trim().split(" ", 3);
            String rest = line.trim().substring(word[0].length()).trim();
            View view = word.length < 2 ? null : views.containsKey(word[1]) ? views.get(word[1]) : views.get(rest);
            if (word[0].equals("back")) {
                if (popped) {
                    popup.dismiss();
                } else if (dialog != null) {
                    dialog.onBackPressed();
                } else if (top != null) {
                    top.onBackPressed();
                }
            } else if (word[0].equals("menu") && top != null) {
                shadowOf(top).clickMenuItem(top.getResources().getIdentifier(word[1], "id", top.getPackageName()));
            } else if (word[0].equals("launch")) {
                open();
            } else if (word[0].equals("wifi") && word.length > 1) {
                AddBoxTest.wifi(rest);
            } else if (word[0].equals("trip") && word.length == 3) {
                cloud.boxes.trip(word[1], Long.parseLong(word[2]), "过载保护");
            } else if ((word[0].equals("answer") || word[0].equals("cancel")) && request != null) {
                shadowOf(asker).receiveResult(request, word[0].equals("answer") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        word[0].equals("answer") ? answer(request, rest) : null);
                request = null;
            } else if (view == null) {
                System.out.print(line.trim().isEmpty() ? "" : "no such view\n");
            } else if (word[0].equals("click")) {
                click(view);
            } else if (word[0].equals("type") && word.length == 3 && view instanceof TextView) {
                ((TextView) view).setText(word[2]);
            }
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
        }
        System.exit(0);
    }

    /** Closes the app's screens and opens it from the launcher; returns when the logo has run to its end. */
    private void open() throws Exception {
        for (ActivityController<? extends Activity> c : screens) {
            if (c == screens.peek()) {
                c.pause().stop();
            }
            c.destroy();
        }
        screens.clear();
        screens.push(Robolectric.buildActivity(WelcomeActivity.class).setup());
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    /** A finished screen goes; the one below it comes back to the front. */
    private void close(ActivityController<? extends Activity> c) {
        if (c == screens.peek()) {
            screens.pop();
            c.pause();
            if (!screens.isEmpty()) {
                screens.peek().restart().resume();
            }
            c.stop();
        } else {
            screens.remove(c);
        }
        c.destroy();
    }

    /** The other app's result: the scanner's text, else the picked picture file. */
    private static Intent answer(Intent request, String text) {
        return "com.google.zxing.client.android.SCAN".equals(request.getAction()) ? new Intent().putExtra("SCAN_RESULT", text)
                : new Intent().setData(Uri.fromFile(new File(text)));
    }

    /** A touch on the view: it, or its nearest clickable ancestor, or the list entry it is in. */
    private static void click(View view) {
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.isClickable() || !(v.getParent() instanceof View)) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /**
     * Prints the shown views; returns them by the names a person types: the id's name, else the text
     * (printed after "·"), with "#2", "#3".. for a repeated one.
     */
    private static Map<String, View> show(View root) {
        List<View> shown = new ArrayList<>();
        shown(root, shown);
        Map<String, View> views = new LinkedHashMap<>();
        for (View v : shown) {
            String name = name(v), base = name != null ? name : ((TextView) v).getText().toString(), label = base;
            for (int n = 2; views.containsKey(label); n++) {
                label = base + "#" + n;
            }
            views.put(label, v);
            System.out.println("  " + (name == null ? "· " + label : label + (v instanceof TextView ? ": " + ((TextView) v).getText() : ""))
                    + (v instanceof Checkable ? ((Checkable) v).isChecked() ? " [on]" : " [off]" : ""));
        }
        return views;
    }

    private static void shown(View view, List<View> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (name(view) != null || view instanceof TextView && view.getId() == View.NO_ID && ((TextView) view).length() > 0) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String name(View view) {
        int id = view.getId();
        if (id > 0 && (id >>> 24 == 0x7f || id >>> 24 == 1 && view instanceof TextView)) {
            return view.getResources().getResourceEntryName(id);
        }
        return id == View.NO_ID && view instanceof EditText ? "edit" : null;
    }
}
